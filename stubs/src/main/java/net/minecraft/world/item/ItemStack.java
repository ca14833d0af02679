// Stand-in for Minecraft 1.21.1's ItemStack (host side, not the game's code): one item.
package net.minecraft.world.item;

public final class ItemStack {
    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }
}
