// Stand-in for Minecraft 1.21.1's BlockPos (host side, not the game's code): an immutable position.
package net.minecraft.core;

/**
 * A record here; the game's BlockPos extends Vec3i and has a mutable subclass.
 */
public record BlockPos(int x, int y, int z) {
    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos above() {
        return above(1);
    }

    public BlockPos above(int distance) {
        return relative(Direction.UP, distance);
    }

    public BlockPos below() {
        return relative(Direction.DOWN, 1);
    }

    public BlockPos relative(Direction direction) {
        return relative(direction, 1);
    }

    public BlockPos relative(Direction direction, int distance) {
        return new BlockPos(x + direction.getStepX() * distance, y + direction.getStepY() * distance, z + direction.getStepZ() * distance);
    }

    public BlockPos immutable() {
        return this;
    }
}
