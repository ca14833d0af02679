/*
 * Declares all blocks of the "suntrace" namespace through one deferred register: six placeable
 * blocks backed by their own classes, and five plain formed_* blocks whose default states the
 * controller renderer draws as parts of the assembled tracker. Every entry uses noOcclusion, so
 * neighbouring faces are not culled against these blocks. The entries exist only after register
 * has attached BLOCKS to the mod event bus and registration has run.
 */
package dev.pelrolix.registry;

import dev.pelrolix.block.EnergyOutputPortBlock;
import dev.pelrolix.block.FormableInvisibleBlock;
import dev.pelrolix.block.PowerBankBlock;
import dev.pelrolix.block.SolarCellPaneBlock;
import dev.pelrolix.block.PelroLixControllerBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("suntrace");

    /**
     * strength takes destroy time then explosion resistance: 1.5 and 6.0 here.
     */
    public static final DeferredBlock<SolarCellPaneBlock> SOLAR_CELL_PANE = BLOCKS.register(
            "solar_cell_pane",
            () -> new SolarCellPaneBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLUE)
                    .strength(1.5F, 6.0F)
                    .noOcclusion()));

    /**
     * Mast and motor share one block class and differ only in strength, 3.0 against 3.5.
     */
    public static final DeferredBlock<FormableInvisibleBlock> STRUCTURAL_MAST = BLOCKS.register(
            "structural_mast",
            () -> new FormableInvisibleBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(3.0F, 8.0F)
                    .noOcclusion()));

    public static final DeferredBlock<FormableInvisibleBlock> TRACKING_MOTOR = BLOCKS.register(
            "tracking_motor",
            () -> new FormableInvisibleBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(3.5F, 8.0F)
                    .noOcclusion()));

    /**
     * ModBlockEntities ties the controller block entity type to this entry.
     */
    public static final DeferredBlock<PelroLixControllerBlock> SOLAR_TRACKER_CONTROLLER = BLOCKS.register(
            "solar_tracker_controller",
            () -> new PelroLixControllerBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(3.5F, 8.0F)
                    .noOcclusion()));

    /**
     * ModCapabilities attaches the energy-storage provider to this block.
     */
    public static final DeferredBlock<EnergyOutputPortBlock> ENERGY_OUTPUT_PORT = BLOCKS.register(
            "energy_output_port",
            () -> new EnergyOutputPortBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(3.0F, 8.0F)
                    .noOcclusion()));

    /**
     * The toughest of the set at 4.0 destroy time and 10.0 resistance.
     */
    public static final DeferredBlock<PowerBankBlock> POWER_BANK = BLOCKS.register(
            "power_bank",
            () -> new PowerBankBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(4.0F, 10.0F)
                    .noOcclusion()));

    /**
     * registerSimpleBlock builds a plain Block, and one-argument strength sets both destroy time
     * and resistance to 1.0. No formed_* block has an item in ModItems or a place in the creative
     * tab.
     */
    public static final DeferredBlock<Block> FORMED_BASE = BLOCKS.registerSimpleBlock(
            "formed_base",
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(1.0F)
                    .noOcclusion());

    public static final DeferredBlock<Block> FORMED_MAST = BLOCKS.registerSimpleBlock(
            "formed_mast",
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(1.0F)
                    .noOcclusion());

    public static final DeferredBlock<Block> FORMED_MOTOR = BLOCKS.registerSimpleBlock(
            "formed_motor",
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(1.0F)
                    .noOcclusion());

    /**
     * Blue map colour, like the solar cell pane.
     */
    public static final DeferredBlock<Block> FORMED_PANEL = BLOCKS.registerSimpleBlock(
            "formed_panel",
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLUE)
                    .strength(1.0F)
                    .noOcclusion());

    public static final DeferredBlock<Block> FORMED_ROTATING_SADDLE = BLOCKS.registerSimpleBlock(
            "formed_rotating_saddle",
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(1.0F)
                    .noOcclusion());

    private ModBlocks() {
    }

    /**
     * ModItems and ModBlockEntities look these entries up, so this must run with the mod event bus
     * during setup.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }
}
