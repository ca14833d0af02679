package dev.pelrolix.block;

import dev.pelrolix.blockentity.PowerBankBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A power bank holds its energy in its block entity. It does not tick: the energy bank controller
 * moves energy in and out of it.
 */
public class PowerBankBlock extends Block implements EntityBlock {
    public PowerBankBlock(Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PowerBankBlockEntity(pos, state);
    }
}
