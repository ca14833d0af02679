/*
 * Exposes a Forge energy capability on a port block that stores no energy itself and forwards
 * every call to a storage looked up in the world at call time. Each capability request returns the
 * same proxy, and each proxy method runs resolveStorage again, so a controller being placed, moved
 * or removed takes effect on the very next call with no cached target. When no storage resolves,
 * the proxy reports zero energy, moves nothing and claims no ability to send or receive. The
 * energy capability is answered for every side, including a null side.
 */
package dev.pelrolix.blockentity;

import dev.pelrolix.block.EnergyOutputPortBlock;
import dev.pelrolix.block.EnergyPortMode;
import dev.pelrolix.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Output: expose the controller's storage when a controller sits directly above the port.
 * Otherwise: expose the bank port storage of a horizontally adjacent controller that owns this port.
 */
public class EnergyPortBlockEntity extends BlockEntity {

    /**
     * Searched in this order, so if more than one adjacent controller claims this port, the first
     * found in north, south, west, east order wins.
     */
    private static final Direction[] HORIZONTAL = {
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST
    };

    /**
     * One proxy instance backs every LazyOptional this block entity hands out; reviveCaps replaces
     * only the wrapper, never the proxy.
     */
    private final IEnergyStorage proxy = new PortEnergyProxy();
    private LazyOptional<IEnergyStorage> energyCapability = LazyOptional.of(() -> proxy);

    public EnergyPortBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ENERGY_PORT.get(), pos, state);
    }

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ENERGY) {
            return energyCapability.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Invalidating fires the listeners of whoever holds the old optional; once invalidated it
        // stays empty, which is why reviveCaps must build a new one.
        energyCapability.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        // A fresh wrapper is required because the previous optional was invalidated and cannot be
        // made valid again.
        energyCapability = LazyOptional.of(() -> proxy);
    }

    @Nullable
    private IEnergyStorage resolveStorage() {
        // level is dereferenced below; while it is null the port resolves to no storage.
        if (level == null) {
            return null;
        }
        BlockState state = getBlockState();
        // Guards the MODE read below, since reading a property the state does not have throws.
        if (!(state.getBlock() instanceof EnergyOutputPortBlock)) {
            return null;
        }
        EnergyPortMode mode = state.getValue(EnergyOutputPortBlock.MODE);

        // Output port directly below a controller
        BlockEntity above = level.getBlockEntity(worldPosition.above());
        // The block above takes priority: an OUTPUT port under a controller uses that controller's
        // main storage even if a side controller also owns the port, while every other mode goes
        // straight to the horizontal search.
        if (mode == EnergyPortMode.OUTPUT
                && above instanceof PelroLixControllerBlockEntity controller) {
            return controller.getEnergyStorage();
        }

        // Head-on bank port transfer
        for (Direction direction : HORIZONTAL) {
            BlockEntity adjacent = level.getBlockEntity(worldPosition.relative(direction));
            if (adjacent instanceof PelroLixControllerBlockEntity controller
                    && controller.isEnergyBankPort(worldPosition)) {
                // The mode is passed on so the controller chooses which bank storage this port
                // gets.
                return controller.getEnergyBankPortStorage(mode);
            }
        }
        return null;
    }

    private final class PortEnergyProxy implements IEnergyStorage {

        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            IEnergyStorage storage = resolveStorage();
            // For example, a request to receive 500 with no resolved storage returns 0, so the
            // sender sees nothing accepted instead of an error.
            return storage == null ? 0 : storage.receiveEnergy(maxReceive, simulate);
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            IEnergyStorage storage = resolveStorage();
            return storage == null ? 0 : storage.extractEnergy(maxExtract, simulate);
        }

        @Override
        public int getEnergyStored() {
            IEnergyStorage storage = resolveStorage();
            return storage == null ? 0 : storage.getEnergyStored();
        }

        @Override
        public int getMaxEnergyStored() {
            IEnergyStorage storage = resolveStorage();
            return storage == null ? 0 : storage.getMaxEnergyStored();
        }

        @Override
        public boolean canExtract() {
            IEnergyStorage storage = resolveStorage();
            // Checked for null before delegating, so an unresolved port reports false for both
            // extract and receive.
            return storage != null && storage.canExtract();
        }

        @Override
        public boolean canReceive() {
            IEnergyStorage storage = resolveStorage();
            return storage != null && storage.canReceive();
        }
    }
}
