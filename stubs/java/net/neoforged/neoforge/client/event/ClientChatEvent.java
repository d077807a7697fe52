// Stand-in for the host class net.neoforged.neoforge.client.event.ClientChatEvent: a chat line the local player sends.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted before the line is sent; cancel to keep it from being sent. */
public class ClientChatEvent extends Event implements ICancellableEvent {
    private final String message;

    public ClientChatEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
