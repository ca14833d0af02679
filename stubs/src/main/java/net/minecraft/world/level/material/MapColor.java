// Stand-in for Minecraft 1.21.1's MapColor (host side, not the game's code): the stand-in draws no
// maps, so a colour is only a name.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor COLOR_BLUE = new MapColor();
    public static final MapColor METAL = new MapColor();

    private MapColor() {
    }
}
