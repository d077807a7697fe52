// Stand-in for the host class net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent: mod-bus event to register key mappings.
package net.neoforged.neoforge.client.event;

import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final Consumer<KeyMapping> registrar;

    public RegisterKeyMappingsEvent(Consumer<KeyMapping> registrar) {
        this.registrar = registrar;
    }

    public void register(KeyMapping mapping) {
        registrar.accept(mapping);
    }
}
