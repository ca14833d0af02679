/*
 * Registers the controller and power bank block entity types in the "suntrace" namespace; nothing
 * is created until register attaches the deferred register to the mod event bus.
 */
package dev.pelrolix.registry;

import dev.pelrolix.blockentity.PowerBankBlockEntity;
import dev.pelrolix.blockentity.PelroLixControllerBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "suntrace");

    /**
     * The lambda runs at registration time, after the block exists; the type accepts only that
     * block, and build(null) supplies no data-fixer type.
     */
    public static final Supplier<BlockEntityType<PelroLixControllerBlockEntity>> SOLAR_TRACKER_CONTROLLER = BLOCK_ENTITY_TYPES.register(
            "solar_tracker_controller",
            () -> BlockEntityType.Builder.of(PelroLixControllerBlockEntity::new, ModBlocks.SOLAR_TRACKER_CONTROLLER.get()).build(null));

    public static final Supplier<BlockEntityType<PowerBankBlockEntity>> POWER_BANK = BLOCK_ENTITY_TYPES.register(
            "power_bank",
            () -> BlockEntityType.Builder.of(PowerBankBlockEntity::new, ModBlocks.POWER_BANK.get()).build(null));

    private ModBlockEntities() {
    }

    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITY_TYPES.register(modEventBus);
    }
}
