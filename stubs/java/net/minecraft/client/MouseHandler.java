// Stand-in for the host class net.minecraft.client.MouseHandler: the last mouse position in window pixels.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

/** Keeps the mouse position in device pixels; the scaled getters turn it into GUI coordinates. */
public class MouseHandler {
    private double xpos;
    private double ypos;

    void setPos(double x, double y) {
        xpos = x;
        ypos = y;
    }

    public double getScaledXPos(Window window) {
        return xpos / window.getGuiScale();
    }

    public double getScaledYPos(Window window) {
        return ypos / window.getGuiScale();
    }
}
