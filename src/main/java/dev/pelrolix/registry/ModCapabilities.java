/*
 * Gives every energy output port block an energy-storage capability backed by a nearby controller
 * block entity, looked up each time the capability is queried. The provider first checks the block
 * above, then the four horizontal neighbours, and returns null when neither applies. The mod-bus
 * subscriber annotation registers it without a manual call.
 */
package dev.pelrolix.registry;

import dev.pelrolix.block.EnergyOutputPortBlock;
import dev.pelrolix.block.EnergyPortMode;
import dev.pelrolix.blockentity.PelroLixControllerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

@EventBusSubscriber(modid = "suntrace", bus = EventBusSubscriber.Bus.MOD)
public final class ModCapabilities {
    /**
     * No up or down entries, as vertical placement is handled only by the check above; when two
     * controllers claim the port, the first in N, S, W, E order wins.
     */
    private static final Direction[] HORIZONTAL_DIRECTIONS = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};

    private ModCapabilities() {
    }

    @SubscribeEvent
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlock(
                Capabilities.EnergyStorage.BLOCK,
                (level, pos, state, blockEntity, side) -> {
                    // A port directly below the controller exposes its generator storage in output mode.
                    BlockEntity above = level.getBlockEntity(pos.above());
                    // A controller above with the port in any mode other than OUTPUT falls through
                    // to the horizontal search instead of ending it. The side argument is never
                    // read, so every face gets the same storage.
                    if (above instanceof PelroLixControllerBlockEntity controller && state.getValue(EnergyOutputPortBlock.MODE) == EnergyPortMode.OUTPUT) {
                        return controller.getEnergyStorage();
                    }

                    for (Direction direction : HORIZONTAL_DIRECTIONS) {
                        BlockPos controllerPos = pos.relative(direction);
                        BlockEntity adjacent = level.getBlockEntity(controllerPos);
                        // The controller decides whether this position is its bank port, and the
                        // port's MODE picks which storage it hands out.
                        if (adjacent instanceof PelroLixControllerBlockEntity controller && controller.isEnergyBankPort(pos)) {
                            return controller.getEnergyBankPortStorage(state.getValue(EnergyOutputPortBlock.MODE));
                        }
                    }

                    // Null means the port has no energy capability at this spot.
                    return null;
                },
                ModBlocks.ENERGY_OUTPUT_PORT.get());
    }
}
