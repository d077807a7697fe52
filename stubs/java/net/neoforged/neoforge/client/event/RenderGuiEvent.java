// Stand-in for the host class net.neoforged.neoforge.client.event.RenderGuiEvent: drawing of the in-game HUD.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class RenderGuiEvent extends Event {
    /** Before the HUD layers draw. */
    public static class Pre extends RenderGuiEvent {
    }
}
