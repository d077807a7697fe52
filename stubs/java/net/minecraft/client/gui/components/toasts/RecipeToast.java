// Stand-in for the host class net.minecraft.client.gui.components.toasts.RecipeToast: announces unlocked recipes, cycling through their items.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Shows the unlocked recipes' items one after another, one second each, for five seconds. */
public class RecipeToast implements Toast {
    private static final long DISPLAY_MS = 5000;
    private static final long ITEM_MS = 1000;

    private final List<Entry> recipeItems = new ArrayList<>();
    private int displayedRecipeIndex;
    private long now;

    public RecipeToast(List<ItemStack> unlockedItems) {
        for (ItemStack item : unlockedItems) {
            recipeItems.add(new Entry(item));
        }
    }

    @Override
    public Visibility getWantedVisibility() {
        return now < DISPLAY_MS ? Visibility.SHOW : Visibility.HIDE;
    }

    @Override
    public void update(ToastManager manager, long now) {
        this.now = now;
        // Each item is shown for a fixed second here. The real RecipeToast instead splits its
        // display time, scaled by the notification time option, evenly across its items.
        displayedRecipeIndex = (int) (now / ITEM_MS);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font, long now) {
        graphics.fill(0, 0, width(), height(), 0xE0202024);
        if (!recipeItems.isEmpty()) {
            graphics.item(recipeItems.get(Math.floorMod(displayedRecipeIndex, recipeItems.size())).unlockedItem, 8, 8);
        }
        graphics.text(font, Component.translatable("recipe.toast.title"), 30, 7, 0xFFFFFF55, false);
        graphics.text(font, Component.translatable("recipe.toast.description"), 30, 18, 0xFFFFFFFF, false);
    }

    /** One unlocked recipe, by the item it makes. */
    private static final class Entry {
        private final ItemStack unlockedItem;

        private Entry(ItemStack unlockedItem) {
            this.unlockedItem = unlockedItem;
        }
    }
}
