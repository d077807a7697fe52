// Stand-in for the host class net.minecraft.client.resources.language.LanguageManager: switches the active language.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

public class LanguageManager {
    public LanguageManager(String code) {
        setSelected(code);
    }

    /** Selects the language by code (e.g. en_us) and loads its strings. */
    public void setSelected(String code) {
        Language.select(code);
    }
}
