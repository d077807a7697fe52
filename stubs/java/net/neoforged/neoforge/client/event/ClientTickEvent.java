// Stand-in for the host class net.neoforged.neoforge.client.event.ClientTickEvent: the client tick, 20 times a second.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    /** Posted once per client tick. */
    public static class Post extends ClientTickEvent {
    }
}
