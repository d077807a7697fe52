// Stand-in for the host class com.mojang.blaze3d.platform.InputConstants: key code constants and input kinds.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    /** GLFW key code of N. */
    public static final int KEY_N = GLFW.GLFW_KEY_N;

    private InputConstants() {
    }

    /** Where a key code comes from. */
    public enum Type {
        KEYSYM
    }
}
