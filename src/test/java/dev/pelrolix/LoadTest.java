/*
 * Tests that loading registers the mod's blocks, items, block entity types and creative tab under
 * "suntrace". It also checks that a port below a controller exposes the controller's energy
 * buffer, that the controller renderer is registered, and that the creative tab lists its six
 * items in order.
 */
package dev.pelrolix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.pelrolix.client.PelroLixControllerRenderer;
import dev.pelrolix.registry.ModBlockEntities;
import dev.pelrolix.registry.ModBlocks;
import dev.pelrolix.registry.ModCreativeTabs;
import dev.pelrolix.registry.ModItems;

import java.util.List;

import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;

import dev.pelrolix.blockentity.PelroLixControllerBlockEntity;

import org.junit.jupiter.api.Test;

class LoadTest {
    private static long countSunTrace(Registry<?> registry) {
        // Counts keys in the "suntrace" namespace only, so vanilla entries do not affect the
        // totals.
        return registry.keySet().stream().filter(id -> id.getNamespace().equals("suntrace")).count();
    }

    @Test
    void loadingRegistersEverythingUnderSuntrace() {
        Level level = TestWorld.overworld();
        assertEquals(11, countSunTrace(BuiltInRegistries.BLOCK));
        assertEquals(6, countSunTrace(BuiltInRegistries.ITEM));
        assertEquals(2, countSunTrace(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        assertEquals(1, countSunTrace(BuiltInRegistries.CREATIVE_MODE_TAB));
        // The lookup by id must return the very instance the register holds.
        assertSame(ModBlocks.POWER_BANK.get(), BuiltInRegistries.BLOCK.get(ResourceLocation.parse("suntrace:power_bank")));

        // The port's energy capability: below a controller it exposes the controller's buffer.
        TestWorld.place(level, TestWorld.CONTROLLER, ModBlocks.SOLAR_TRACKER_CONTROLLER);
        TestWorld.place(level, TestWorld.CONTROLLER.below(), ModBlocks.ENERGY_OUTPUT_PORT);
        PelroLixControllerBlockEntity controller = (PelroLixControllerBlockEntity) level.getBlockEntity(TestWorld.CONTROLLER);
        // The capability at the port is the controller's own storage object, queried here from the
        // NORTH face.
        assertSame(controller.getEnergyStorage(), level.getCapability(Capabilities.EnergyStorage.BLOCK, TestWorld.CONTROLLER.below(), Direction.NORTH));

        // Creating a renderer for the controller's block entity type yields the renderer that
        // ModClientRenderers registers.
        assertInstanceOf(PelroLixControllerRenderer.class, BlockEntityRenderers.create(
                ModBlockEntities.SOLAR_TRACKER_CONTROLLER.get(), new BlockEntityRendererProvider.Context(new BlockRenderDispatcher())));
    }

    @Test
    void creativeTabListsTheSixItemsAfterRedstoneBlocks() {
        TestWorld.overworld();
        CreativeModeTab tab = ModCreativeTabs.MAIN.get();
        assertEquals("itemGroup.suntrace", tab.getDisplayName().getString());
        // The tab follows the vanilla redstone blocks tab and uses the controller item as its
        // icon.
        assertEquals(List.of(CreativeModeTabs.REDSTONE_BLOCKS), tab.getTabsBefore());
        assertSame(ModItems.SOLAR_TRACKER_CONTROLLER.get(), tab.getIconItem().getItem());
        // The display list holds exactly these six items in this order.
        assertEquals(List.of(ModItems.SOLAR_CELL_PANE.get(), ModItems.STRUCTURAL_MAST.get(), ModItems.TRACKING_MOTOR.get(),
                        ModItems.SOLAR_TRACKER_CONTROLLER.get(), ModItems.ENERGY_OUTPUT_PORT.get(), ModItems.POWER_BANK.get()),
                tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
    }
}
