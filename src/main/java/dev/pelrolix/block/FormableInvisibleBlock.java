/*
 * Adds a single FORMED flag to a plain block; it starts false and the block draws its model only
 * while the flag is false. The block stays in the world either way, so whatever code sets FORMED
 * decides when it is seen.
 */
package dev.pelrolix.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class FormableInvisibleBlock extends Block {
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");

    public FormableInvisibleBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FORMED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FORMED);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // INVISIBLE only stops the model from being drawn; the block and its state remain in
        // place.
        return state.getValue(FORMED) ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }
}
