// Stand-in for the host class net.minecraft.client.input.MouseButtonEvent: a mouse press/release at GUI coordinates.
package net.minecraft.client.input;

/** A mouse button event at GUI-scaled coordinates. */
public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {

    /** The button number, 0 being the left button. */
    public int button() {
        return buttonInfo.button();
    }
}
