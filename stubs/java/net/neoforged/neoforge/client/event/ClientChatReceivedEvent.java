// Stand-in for the host class net.neoforged.neoforge.client.event.ClientChatReceivedEvent: a chat message about to be shown.
package net.neoforged.neoforge.client.event;

import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** setMessage replaces what the chat shows; cancel to show nothing. */
public class ClientChatReceivedEvent extends Event implements ICancellableEvent {
    private Component message;
    private final boolean system;

    public ClientChatReceivedEvent(Component message, boolean system) {
        this.message = message;
        this.system = system;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public boolean isSystem() {
        return system;
    }
}
