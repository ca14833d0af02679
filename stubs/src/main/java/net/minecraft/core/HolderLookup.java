// Stand-in for Minecraft 1.21.1's HolderLookup (host side, not the game's code): the stand-in's
// saved data holds no registry references, so the provider offers no lookups.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
