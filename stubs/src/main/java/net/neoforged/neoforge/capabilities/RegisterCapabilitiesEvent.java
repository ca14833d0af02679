// Stand-in for NeoForge 21.1's RegisterCapabilitiesEvent (host side, not the mod loader's code):
// a provider registered here holds for its blocks in every level.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;

public class RegisterCapabilitiesEvent extends Event {
    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider, Block... blocks) {
        for (Block block : blocks) {
            capability.addProvider(block, provider);
        }
    }
}
