/*
 * Registers a BlockItem for each of the six placeable blocks, under the same id as its block;
 * register must attach ITEMS to the mod event bus.
 */
package dev.pelrolix.registry;

import net.minecraft.world.item.BlockItem;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("suntrace");

    /**
     * Each call takes the block holder rather than the block, so the item with default properties
     * is built once blocks are registered.
     */
    public static final DeferredItem<BlockItem> SOLAR_CELL_PANE = ITEMS.registerSimpleBlockItem("solar_cell_pane", ModBlocks.SOLAR_CELL_PANE);
    public static final DeferredItem<BlockItem> STRUCTURAL_MAST = ITEMS.registerSimpleBlockItem("structural_mast", ModBlocks.STRUCTURAL_MAST);
    public static final DeferredItem<BlockItem> TRACKING_MOTOR = ITEMS.registerSimpleBlockItem("tracking_motor", ModBlocks.TRACKING_MOTOR);
    public static final DeferredItem<BlockItem> SOLAR_TRACKER_CONTROLLER = ITEMS.registerSimpleBlockItem("solar_tracker_controller", ModBlocks.SOLAR_TRACKER_CONTROLLER);
    public static final DeferredItem<BlockItem> ENERGY_OUTPUT_PORT = ITEMS.registerSimpleBlockItem("energy_output_port", ModBlocks.ENERGY_OUTPUT_PORT);
    public static final DeferredItem<BlockItem> POWER_BANK = ITEMS.registerSimpleBlockItem("power_bank", ModBlocks.POWER_BANK);

    private ModItems() {
    }

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
