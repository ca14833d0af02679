// Stand-in for Minecraft 1.21.1's DimensionType (host side, not the game's code).
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasCeiling) {
}
