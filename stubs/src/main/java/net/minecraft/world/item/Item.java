// Stand-in for Minecraft 1.21.1's Item (host side, not the game's code).
package net.minecraft.world.item;

public class Item {
    public Item(Properties properties) {
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public static class Properties {
    }
}
