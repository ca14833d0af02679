/*
 * Output-only energy buffer: generateEnergy adds up to capacity, extractEnergy hands energy out
 * capped per call by maxExtract, and receiveEnergy refuses everything. changedCallback runs after
 * each real change made by those two methods, while setEnergy sets the amount silently.
 */
package dev.pelrolix.energy;

import net.neoforged.neoforge.energy.IEnergyStorage;

public final class SunTraceEnergyStorage implements IEnergyStorage {
    private final int capacity;
    private final int maxExtract;
    private final Runnable changedCallback;
    private int energy;

    public SunTraceEnergyStorage(int capacity, int maxExtract, Runnable changedCallback) {
        this.capacity = capacity;
        this.maxExtract = maxExtract;
        this.changedCallback = changedCallback;
    }

    public int generateEnergy(int amount) {
        if (amount <= 0) {
            return 0;
        }
        // Example: capacity 1000, energy 950, amount 100 stores and returns 50; a full store
        // returns 0 without the callback.
        int accepted = Math.min(amount, capacity - energy);
        if (accepted > 0) {
            energy += accepted;
            changedCallback.run();
        }
        return accepted;
    }

    public void setEnergy(int amount) {
        // Clamps into 0..capacity, so -5 becomes 0.
        energy = Math.max(0, Math.min(capacity, amount));
    }

    @Override
    public int receiveEnergy(int maxReceive, boolean simulate) {
        return 0;
    }

    @Override
    public int extractEnergy(int request, boolean simulate) {
        // Example: energy 30, maxExtract 100, request 500 gives 30; a negative request gives 0.
        // Simulation reports the amount without removing it.
        int extracted = Math.min(energy, Math.min(maxExtract, Math.max(0, request)));
        if (!simulate && extracted > 0) {
            energy -= extracted;
            changedCallback.run();
        }
        return extracted;
    }

    @Override
    public int getEnergyStored() {
        return energy;
    }

    @Override
    public int getMaxEnergyStored() {
        return capacity;
    }

    @Override
    public boolean canExtract() {
        return true;
    }

    @Override
    public boolean canReceive() {
        return false;
    }
}
