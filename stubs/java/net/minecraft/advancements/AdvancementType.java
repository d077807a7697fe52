// Stand-in for the host class net.minecraft.advancements.AdvancementType: the frame kind of an advancement.
package net.minecraft.advancements;

import java.util.Locale;

/** Frame kind; the serialized name picks the toast subtitle key advancements.toast.<name>. */
public enum AdvancementType {
    TASK;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
