// Stand-in for the host class com.mojang.blaze3d.platform.InputConstants: key code constants and input kinds.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    /** GLFW key code of N. */
    public static final int KEY_N = 78;

    private InputConstants() {
    }

    /** Where a key code comes from. */
    public enum Type {
        KEYSYM
    }
}
