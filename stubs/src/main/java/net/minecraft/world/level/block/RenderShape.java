// Stand-in for Minecraft 1.21.1's RenderShape (host side, not the game's code).
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    MODEL
}
