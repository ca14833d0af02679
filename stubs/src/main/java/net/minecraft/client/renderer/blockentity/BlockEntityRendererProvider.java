// Stand-in for Minecraft 1.21.1's BlockEntityRendererProvider (host side, not the game's code).
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /**
     * Unlike the game's, this Context holds only the block render dispatcher.
     */
    class Context {
        private final BlockRenderDispatcher blockRenderDispatcher;

        public Context(BlockRenderDispatcher blockRenderDispatcher) {
            this.blockRenderDispatcher = blockRenderDispatcher;
        }

        public BlockRenderDispatcher getBlockRenderDispatcher() {
            return blockRenderDispatcher;
        }
    }
}
