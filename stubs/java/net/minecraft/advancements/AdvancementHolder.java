// Stand-in for the host class net.minecraft.advancements.AdvancementHolder: holds an advancement for the toast that announces it.
package net.minecraft.advancements;

/** Holder of an advancement. */
public record AdvancementHolder(Advancement value) {
}
