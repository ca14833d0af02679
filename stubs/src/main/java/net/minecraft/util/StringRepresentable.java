// Stand-in for Minecraft 1.21.1's StringRepresentable (host side, not the game's code).
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
