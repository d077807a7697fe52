/*
 * Client settings screen in two columns: left-column checkboxes write each toggle straight to
 * RootAppConfig as it changes, while the right column holds the chat opacity slider and buttons
 * that cycle accent and design. A theme change sets themeChanged, which switches the note under
 * the title and makes onClose reload resource packs after returning to the parent.
 */
package de.lanviria.menu;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/** Our own settings screen — opened from the config factory. */
final class RootAppSettingsScreen extends Screen {

    /**
     * The screen shown again when this one closes.
     */
    private final Screen parent;
    /**
     * Set by either theme button; cleared once the reload has run.
     */
    private boolean themeChanged;

    RootAppSettingsScreen(Screen parent) {
        super(Component.literal(T.t("nav.rootapp")));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Each column is at most 200 wide, otherwise half of what remains after a 40 margin and a
        // 12 gap. At width 300: (300-52)/2 = 124, left = (300-260)/2 = 20, right = 156.
        int colW = Math.min(200, (width - 40 - 12) / 2);
        int left = (width - (colW * 2 + 12)) / 2;
        int right = left + colW + 12;
        // Rows start 70 above the middle but never above 44, which keeps them under the title at
        // 16 and the note at 30.
        int y = Math.max(44, height / 2 - 70);

        // Checkbox rows are spaced 26 pixels apart.
        check(left, y, colW, "cfg.chat", "cfg.chat.tip", RootAppConfig.rootChat(), RootAppConfig::setRootChat);
        check(left, y + 26, colW, "cfg.mentions", "cfg.mentions.tip", RootAppConfig.highlightMentions(), RootAppConfig::setHighlightMentions);
        check(left, y + 52, colW, "cfg.mentionSound", "cfg.mentionSound.tip", RootAppConfig.mentionSound(), RootAppConfig::setMentionSound);
        check(left, y + 78, colW, "cfg.emotes", "cfg.emotes.tip", RootAppConfig.emotes(), RootAppConfig::setEmotes);
        check(left, y + 104, colW, "cfg.updates", "cfg.updates.tip", RootAppConfig.checkForUpdates(), RootAppConfig::setCheckForUpdates);

        addRenderableWidget(new OpacitySlider(right, y, colW));
        addRenderableWidget(Button.builder(accentLabel(), b -> {
            // Advance to the next accent, flag the change, sync the UI, then relabel this button
            // with the new name.
            RootAppConfig.setAccent(next(ThemePacks.ACCENTS, RootAppConfig.accent()));
            themeChanged = true;
            Ui.sync();
            b.setMessage(accentLabel());
        }).bounds(right, y + 26, colW, 20).tooltip(Tooltip.create(Component.literal(T.t("cfg.theme.tip")))).build());
        addRenderableWidget(Button.builder(designLabel(), b -> {
            RootAppConfig.setDesign(next(ThemePacks.DESIGNS, RootAppConfig.design()));
            themeChanged = true;
            Ui.sync();
            b.setMessage(designLabel());
        }).bounds(right, y + 52, colW, 20).tooltip(Tooltip.create(Component.literal(T.t("cfg.theme.tip")))).build());

        // A theme change reloads the resource packs when leaving.
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds(left, y + 140, colW * 2 + 12, 20).build());
    }

    /**
     * The setter runs on every toggle, so the config changes at once and not when Done is pressed.
     */
    private void check(int x, int y, int colW, String key, String tipKey, boolean selected, Consumer<Boolean> setter) {
        addRenderableWidget(Checkbox.builder(Component.literal(T.t(key)), font)
                .pos(x, y).maxWidth(colW).selected(selected)
                .tooltip(Tooltip.create(Component.literal(T.t(tipKey))))
                .onValueChange((box, checked) -> setter.accept(checked)).build());
    }

    /**
     * Wraps to the start: in a list of three, the last entry gives (2+1)%3 = 0. A current value
     * not in the list gives indexOf -1, so the first entry.
     */
    private static String next(List<String> all, String current) {
        return all.get((all.indexOf(current) + 1) % all.size());
    }

    private Component accentLabel() {
        return Component.literal(T.t("cfg.accent", T.t("accent." + RootAppConfig.accent())));
    }

    private Component designLabel() {
        return Component.literal(T.t("cfg.design", T.t("design." + RootAppConfig.design())));
    }

    @Override
    public void onClose() {
        // The parent is shown first; the flag is cleared before reloading so a second close does
        // not reload again.
        minecraft.gui.setScreen(parent);
        if (themeChanged) {
            themeChanged = false;
            // The pack repository is rescanned before the resources are reloaded.
            minecraft.getResourcePackRepository().reload();
            minecraft.reloadResourcePacks();
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        super.extractRenderState(g, mouseX, mouseY, partial);
        g.centeredText(font, title, width / 2, 16, 0xFFFFFFFF);
        g.centeredText(font, Component.literal(T.t(themeChanged ? "cfg.note.reload" : "cfg.note")),
                width / 2, 30, 0xFF8E8E9A);
    }

    /**
     * AbstractSliderButton keeps value in 0..1; it starts from the stored chat opacity.
     */
    private static final class OpacitySlider extends AbstractSliderButton {
        OpacitySlider(int x, int y, int w) {
            super(x, y, w, 20, Component.empty(), RootAppConfig.chatOpacity());
            // Needed because the constructor passes an empty label.
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // Shown as a whole percent, e.g. 0.754 becomes 75.
            setMessage(Component.literal(T.t("cfg.opacity", Math.round(value * 100.0))));
        }

        @Override
        protected void applyValue() {
            // Writes to the config on every slider change.
            RootAppConfig.setChatOpacity(value);
        }
    }
}
