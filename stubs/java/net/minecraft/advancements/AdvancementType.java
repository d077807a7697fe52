// Stand-in for the host class net.minecraft.advancements.AdvancementType: the frame kind of an advancement.
package net.minecraft.advancements;

/** Frame kind; the serialized name picks the toast subtitle key advancements.toast.<name>. */
public enum AdvancementType {
    TASK("task"),
    CHALLENGE("challenge"),
    GOAL("goal");

    private final String name;

    AdvancementType(String name) {
        this.name = name;
    }

    public String getSerializedName() {
        return name;
    }
}
