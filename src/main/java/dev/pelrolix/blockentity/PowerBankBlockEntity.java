package dev.pelrolix.blockentity;

import dev.pelrolix.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The store of one power bank. It has no transfer limit of its own: the controller's per-tick
 * budget limits the flow.
 */
public class PowerBankBlockEntity extends BlockEntity {
    public static final int CAPACITY = 25000000;

    private int energy = 0;

    public PowerBankBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.POWER_BANK.get(), pos, blockState);
    }

    public int getEnergyStored() {
        return energy;
    }

    /**
     * Takes up to the room left and returns what it took; a simulation changes nothing.
     */
    public int receiveInternal(int amount, boolean simulate) {
        int accepted = Math.min(Math.max(0, amount), CAPACITY - energy);
        if (!simulate && accepted > 0) {
            energy += accepted;
            setChanged();
        }
        return accepted;
    }

    public int extractInternal(int amount, boolean simulate) {
        int extracted = Math.min(Math.max(0, amount), energy);
        if (!simulate && extracted > 0) {
            energy -= extracted;
            setChanged();
        }
        return extracted;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        tag.putInt("SunTraceEnergy", energy);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        energy = Math.max(0, Math.min(CAPACITY, tag.getInt("SunTraceEnergy")));
    }
}
