package dev.pelrolix;

import dev.pelrolix.registry.ModBlockEntities;
import dev.pelrolix.registry.ModBlocks;
import dev.pelrolix.registry.ModCreativeTabs;
import dev.pelrolix.registry.ModItems;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's start. The loader constructs it with the mod event bus, on which every register hangs
 * its entries.
 */
@Mod("suntrace")
public class PelroLix {
    public static final Logger LOGGER = LoggerFactory.getLogger("SunTrace");

    public PelroLix(IEventBus modEventBus) {
        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModCreativeTabs.register(modEventBus);
    }
}
