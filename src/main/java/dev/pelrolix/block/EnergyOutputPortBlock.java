package dev.pelrolix.block;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The energy port: the output port below a solar array controller, or an INPUT or OUTPUT port
 * beside an energy bank controller. FORMED, BANK and the neighbour flags are set by the
 * controller for the port's models.
 */
public class EnergyOutputPortBlock extends Block {
    public static final EnumProperty<EnergyPortMode> MODE = EnumProperty.create("mode", EnergyPortMode.class);
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");
    public static final BooleanProperty BANK = BooleanProperty.create("bank");
    public static final BooleanProperty NORTH = BooleanProperty.create("north");
    public static final BooleanProperty SOUTH = BooleanProperty.create("south");
    public static final BooleanProperty EAST = BooleanProperty.create("east");
    public static final BooleanProperty WEST = BooleanProperty.create("west");
    public static final BooleanProperty UP = BooleanProperty.create("up");
    public static final BooleanProperty DOWN = BooleanProperty.create("down");

    public EnergyOutputPortBlock(Properties properties) {
        super(properties);

        // A placed port is an output port, unformed, in no bank and with no neighbour flags.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(MODE, EnergyPortMode.OUTPUT)
                .setValue(FORMED, false)
                .setValue(BANK, false)
                .setValue(NORTH, false)
                .setValue(SOUTH, false)
                .setValue(EAST, false)
                .setValue(WEST, false)
                .setValue(UP, false)
                .setValue(DOWN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(MODE, FORMED, BANK, NORTH, SOUTH, EAST, WEST, UP, DOWN);
    }

    /**
     * Toggles the port between OUTPUT and INPUT on the server. The capability at the port follows
     * the mode, so its cached lookups are invalidated.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide()) {
            EnergyPortMode mode = state.getValue(MODE).opposite();
            level.setBlock(pos, state.setValue(MODE, mode), Block.UPDATE_ALL);
            level.invalidateCapabilities(pos);
            player.displayClientMessage(
                    Component.literal("Energy Port mode: " + mode.name())
                            .withStyle(ChatFormatting.YELLOW),
                    false
            );
        }

        return InteractionResult.SUCCESS;
    }
}
