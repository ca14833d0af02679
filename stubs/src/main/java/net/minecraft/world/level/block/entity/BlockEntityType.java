// Stand-in for Minecraft 1.21.1's BlockEntityType (host side, not the game's code). The stand-in's
// level makes block entities through EntityBlock.newBlockEntity, as the game does, so a type is
// only the key that the block's ticker and the renderers are looked up by.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    private BlockEntityType() {
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private Builder() {
        }

        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<? extends T> factory, Block... validBlocks) {
            return new Builder<>();
        }

        public BlockEntityType<T> build(Object dataType) {
            return new BlockEntityType<>();
        }
    }
}
