// Stand-in for NeoForge 21.1's BlockCapability (host side, not the mod loader's code): the
// providers registered for each block, asked in order.
package net.neoforged.neoforge.capabilities;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class BlockCapability<T, C> {
    private final Map<Block, List<IBlockCapabilityProvider<T, C>>> providers = new ConcurrentHashMap<>();

    void addProvider(Block block, IBlockCapabilityProvider<T, C> provider) {
        providers.computeIfAbsent(block, key -> new CopyOnWriteArrayList<>()).add(provider);
    }

    /**
     * The first non-null answer of the providers registered for the block.
     */
    @Nullable
    public T getCapability(Level level, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, C context) {
        for (IBlockCapabilityProvider<T, C> provider : providers.getOrDefault(state.getBlock(), List.of())) {
            T capability = provider.getCapability(level, pos, state, blockEntity, context);
            if (capability != null) {
                return capability;
            }
        }
        return null;
    }
}
