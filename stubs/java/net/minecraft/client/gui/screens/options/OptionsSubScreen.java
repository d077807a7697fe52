// Stand-in for the host class net.minecraft.client.gui.screens.options.OptionsSubScreen: shared frame of the option pages (title, rows, Done).
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** A page lays out its widgets in rows of 24 px from the top; Done (and Esc) saves and returns to the parent. */
public abstract class OptionsSubScreen extends Screen {
    /**
     * Pages here are plain rows with hand-built sliders, and the render distance range is fixed at
     * 2..32, whereas the game's option tops out at 12 on low-memory setups.
     */
    private static final int MIN_RENDER_DISTANCE = 2;
    private static final int MAX_RENDER_DISTANCE = 32;

    protected final Screen lastScreen;
    protected final Options options;

    protected OptionsSubScreen(Screen lastScreen, Options options, Component title) {
        super(title);
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    protected void init() {
        addOptions();
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(width / 2 - 100, height - 27, 200, 20).build());
    }

    /** Adds the page's own widgets. */
    protected abstract void addOptions();

    protected int rowX() {
        return width / 2 - 100;
    }

    protected int rowY(int row) {
        return 32 + row * 24;
    }

    /**
     * Options are saved only when the page is left through Done or Escape, while the game's page
     * saves in removed(), so any way of leaving it saves.
     */
    @Override
    public void onClose() {
        options.save();
        minecraft.gui.setScreen(lastScreen);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        super.extractRenderState(g, mouseX, mouseY, partial);
        g.centeredText(font, title, width / 2, 15, 0xFFFFFFFF);
    }

    /** A slider over options.renderDistance(), 2..32 chunks. */
    protected AbstractSliderButton renderDistanceSlider(int row) {
        OptionInstance<Integer> option = options.renderDistance();
        int span = MAX_RENDER_DISTANCE - MIN_RENDER_DISTANCE;
        return new AbstractSliderButton(rowX(), rowY(row), 200, 20, Component.empty(),
                (option.get() - MIN_RENDER_DISTANCE) / (double) span) {
            {
                updateMessage();
            }

            @Override
            protected void updateMessage() {
                setMessage(label("options.renderDistance", MIN_RENDER_DISTANCE + (int) Math.round(value * span) + " chunks"));
            }

            @Override
            protected void applyValue() {
                option.set(MIN_RENDER_DISTANCE + (int) Math.round(value * span));
            }
        };
    }

    /** A slider over options.textBackgroundOpacity(), 0..100 %. */
    protected AbstractSliderButton textBackgroundOpacitySlider(int row) {
        OptionInstance<Double> option = options.textBackgroundOpacity();
        return new AbstractSliderButton(rowX(), rowY(row), 200, 20, Component.empty(), option.get()) {
            {
                updateMessage();
            }

            @Override
            protected void updateMessage() {
                setMessage(label("options.accessibility.text_background_opacity", Math.round(value * 100) + "%"));
            }

            @Override
            protected void applyValue() {
                option.set(value);
            }
        };
    }

    private static Component label(String key, String value) {
        return Component.literal(Component.translatable(key).getString() + ": " + value);
    }
}
