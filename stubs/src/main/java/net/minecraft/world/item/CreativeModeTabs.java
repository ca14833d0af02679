// Stand-in for Minecraft 1.21.1's CreativeModeTabs (host side, not the game's code).
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> REDSTONE_BLOCKS = ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.parse("redstone_blocks"));

    private CreativeModeTabs() {
    }
}
