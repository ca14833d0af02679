/*
 * Names the two directions an energy port can run in, gives each a lower-case serialized name
 * through StringRepresentable, and flips one to the other with opposite().
 */
package dev.pelrolix.block;

import net.minecraft.util.StringRepresentable;

public enum EnergyPortMode implements StringRepresentable {
    INPUT("input"),
    OUTPUT("output");

    private final String serializedName;

    EnergyPortMode(String serializedName) {
        this.serializedName = serializedName;
    }

    @Override
    public String getSerializedName() {
        return this.serializedName;
    }

    public EnergyPortMode opposite() {
        return this == INPUT ? OUTPUT : INPUT;
    }
}
