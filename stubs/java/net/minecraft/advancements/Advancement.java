// Stand-in for the host class net.minecraft.advancements.Advancement: an advancement with its optional display info.
package net.minecraft.advancements;

import java.util.Optional;

/** An advancement; only its display info is modelled. */
public record Advancement(Optional<DisplayInfo> display) {
}
