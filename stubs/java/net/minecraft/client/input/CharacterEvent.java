// Stand-in for the host class net.minecraft.client.input.CharacterEvent: one typed character (code point).
package net.minecraft.client.input;

/** A typed character as a Unicode code point, with the GLFW modifier bits. */
public record CharacterEvent(int codepoint, int modifiers) {
}
