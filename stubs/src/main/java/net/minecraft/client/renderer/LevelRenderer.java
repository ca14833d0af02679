// Stand-in for Minecraft 1.21.1's LevelRenderer (host side, not the game's code): packed light
// with no block light, and full sky light where nothing stands above the position.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelRenderer {
    public static int getLightColor(Level level, BlockPos pos) {
        int blockLight = 0;
        int skyLight = level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) <= pos.getY() + 1 ? 15 : 0;
        return blockLight << 4 | skyLight << 20;
    }
}
