// Stand-in for the host class net.minecraft.world.item.ItemStack: an item id with a count, shown as a placeholder square.
package net.minecraft.world.item;

/** A stack of one item kind; {@link #EMPTY} is the empty stack. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack("minecraft:air", 0);

    private final String item;
    private final int count;

    public ItemStack(String item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return count <= 0 || item.equals("minecraft:air");
    }
}
