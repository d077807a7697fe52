// Stand-in for the host class net.minecraft.client.gui.components.toasts.AdvancementToast: announces an advancement for five seconds.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Shows an advancement's icon and title. */
public class AdvancementToast implements Toast {
    /**
     * Fixed at five seconds here, unlike the real toast, which scales it by the notification time
     * option and also draws a frame-type heading.
     */
    private static final long DISPLAY_MS = 5000;

    private final AdvancementHolder advancement;
    private final ItemStack iconItem;
    private long now;

    public AdvancementToast(AdvancementHolder advancement) {
        this.advancement = advancement;
        this.iconItem = advancement.value().display().map(DisplayInfo::getIcon).orElse(ItemStack.EMPTY);
    }

    @Override
    public Visibility getWantedVisibility() {
        return now < DISPLAY_MS ? Visibility.SHOW : Visibility.HIDE;
    }

    @Override
    public void update(ToastManager manager, long now) {
        this.now = now;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font, long now) {
        graphics.fill(0, 0, width(), height(), 0xE0202024);
        if (!iconItem.isEmpty()) {
            graphics.item(iconItem, 8, 8);
        }
        Component title = advancement.value().display().map(DisplayInfo::getTitle).orElse(Component.empty());
        graphics.text(font, title, 30, 12, 0xFFFFFFFF, false);
    }
}
