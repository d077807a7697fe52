// Stand-in for the host class com.mojang.blaze3d.platform.Window: the window size in pixels and its integer GUI scale.
package com.mojang.blaze3d.platform;

/** Window size in device pixels; a GUI pixel is {@code guiScale} device pixels. */
public class Window {
    private final int width;
    private final int height;
    private final int guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return width / guiScale;
    }

    public int getGuiScaledHeight() {
        return height / guiScale;
    }
}
