/*
 * Registers one creative tab, placed after the redstone blocks tab, that lists the six placeable
 * items with the controller as icon; register must attach TABS to the mod event bus.
 */
package dev.pelrolix.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "suntrace");

    /**
     * The icon is supplied lazily, so the item is resolved when the icon is first needed rather
     * than when this class loads.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register(
            "main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.suntrace"))
                    .withTabsBefore(CreativeModeTabs.REDSTONE_BLOCKS)
                    .icon(() -> ModItems.SOLAR_TRACKER_CONTROLLER.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // Listing order is display order; the formed_* blocks have no items and
                        // are absent.
                        output.accept(ModItems.SOLAR_CELL_PANE.get());
                        output.accept(ModItems.STRUCTURAL_MAST.get());
                        output.accept(ModItems.TRACKING_MOTOR.get());
                        output.accept(ModItems.SOLAR_TRACKER_CONTROLLER.get());
                        output.accept(ModItems.ENERGY_OUTPUT_PORT.get());
                        output.accept(ModItems.POWER_BANK.get());
                    })
                    .build());

    private ModCreativeTabs() {
    }

    public static void register(IEventBus modEventBus) {
        TABS.register(modEventBus);
    }
}
