package dev.pelrolix.block;

import net.minecraft.world.level.block.Block;

public class FormableInvisibleBlock extends Block {
    public static final net.minecraft.world.level.block.state.properties.BooleanProperty FORMED =
            net.minecraft.world.level.block.state.properties.BooleanProperty.create("formed");

    public FormableInvisibleBlock(Properties properties) {
        super(properties);
        // A newly placed block starts unformed and shows its normal model until FORMED is set.
        registerDefaultState(stateDefinition.any().setValue(FORMED, false));
    }

    @Override
    protected void createBlockStateDefinition(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, net.minecraft.world.level.block.state.BlockState> builder) {
        builder.add(FORMED);
    }

    @Override
    protected net.minecraft.world.level.block.RenderShape getRenderShape(net.minecraft.world.level.block.state.BlockState state) {
        // While FORMED is true no model is drawn. Only the render shape changes, not the collision
        // or outline shape.
        return state.getValue(FORMED) ? net.minecraft.world.level.block.RenderShape.INVISIBLE : net.minecraft.world.level.block.RenderShape.MODEL;
    }
}
