// Stand-in for the host class net.minecraft.client.input.MouseButtonInfo: which mouse button, with modifier bits.
package net.minecraft.client.input;

/** A mouse button (0 = left) and the GLFW modifier bits held with it. */
public record MouseButtonInfo(int button, int modifiers) {
}
