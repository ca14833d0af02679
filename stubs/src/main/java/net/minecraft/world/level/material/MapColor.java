// Stand-in for Minecraft 1.21.1's MapColor (host side, not the game's code).
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor COLOR_BLUE = new MapColor(0x334CB2);
    public static final MapColor METAL = new MapColor(0xA7A7A7);

    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}
