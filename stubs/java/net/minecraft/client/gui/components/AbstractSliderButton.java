// Stand-in for the host class net.minecraft.client.gui.components.AbstractSliderButton: a horizontal slider holding a value 0..1.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * A slider: clicking or dragging sets {@link #value} from the mouse x, the arrow keys nudge it.
 * Every change calls {@link #applyValue()} and then {@link #updateMessage()}.
 */
public abstract class AbstractSliderButton extends AbstractWidget {

    private static final int HANDLE = 8;

    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    private void setValue(double newValue) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, newValue));
        if (old != value) {
            applyValue();
        }
        updateMessage();
    }

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (x + HANDLE / 2.0)) / (width - HANDLE));
    }

    @Override
    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
        setValueFromMouse(event.x());
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (!active || !visible) {
            return false;
        }
        setValueFromMouse(event.x());
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Releasing the mouse plays no click sound in this stub, unlike the real slider, which
        // plays one on release; here it just reports the event as handled.
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!active || !visible || event.key() != GLFW.GLFW_KEY_LEFT && event.key() != GLFW.GLFW_KEY_RIGHT) {
            return false;
        }
        double step = 1.0 / Math.max(1, width - HANDLE);
        setValue(value + (event.key() == GLFW.GLFW_KEY_LEFT ? -step : step));
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The track and handle are flat filled rectangles in this stub, while the real slider
        // draws them from texture sprites.
        graphics.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFF000000);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF2C2C32);
        int hx = x + (int) (value * (width - HANDLE));
        boolean lit = active && (isHovered || isFocused());
        graphics.fill(hx, y, hx + HANDLE, y + height, lit ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(hx + 1, y + 1, hx + HANDLE - 1, y + height - 1, lit ? 0xFF7A7A86 : 0xFF5A5A64);
        extractCenteredMessage(graphics);
    }
}
