// Stand-in for Minecraft 1.21.1's ChatFormatting (host side, not the game's code).
package net.minecraft;

public enum ChatFormatting {
    AQUA,
    GOLD,
    GRAY,
    GREEN,
    LIGHT_PURPLE,
    RED,
    YELLOW,
    BOLD
}
