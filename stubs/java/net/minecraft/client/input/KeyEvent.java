// Stand-in for the host class net.minecraft.client.input.KeyEvent: a key press/release with its GLFW key code.
package net.minecraft.client.input;

/** A key event; {@code key} is a GLFW key code (256 Escape, 257 Enter). */
public record KeyEvent(int key, int scancode, int modifiers) {
}
