/*
 * Adds a single FORMED flag, false by default, and draws its model only while that flag is false.
 * The class adds no other behaviour, so whatever code sets FORMED decides when the pane is seen.
 */
package dev.pelrolix.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class SolarCellPaneBlock extends Block {
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");

    public SolarCellPaneBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(FORMED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FORMED);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Only drawing changes: INVISIBLE stops the model from rendering, while the block and its
        // state stay in the world.
        return state.getValue(FORMED)
                ? RenderShape.INVISIBLE
                : RenderShape.MODEL;
    }
}
