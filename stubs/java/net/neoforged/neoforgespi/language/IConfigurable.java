// Stand-in for the host type net.neoforged.neoforgespi.language.IConfigurable: raw access to a mod table's entries.
package net.neoforged.neoforgespi.language;

import java.util.Map;
import java.util.Optional;

public class IConfigurable {
    private final Map<String, String> table;

    public IConfigurable(Map<String, String> table) {
        this.table = table;
    }

    /** The entry at {@code key} (values are strings here). */
    @SuppressWarnings("unchecked")
    public <T> Optional<T> getConfigElement(String... key) {
        return Optional.ofNullable((T) table.get(String.join(".", key)));
    }
}
