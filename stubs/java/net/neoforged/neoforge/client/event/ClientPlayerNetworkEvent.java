// Stand-in for the host class net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent: the local player joining a world.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /** Posted after the player joined a world or server. */
    public static class LoggingIn extends ClientPlayerNetworkEvent {
    }
}
