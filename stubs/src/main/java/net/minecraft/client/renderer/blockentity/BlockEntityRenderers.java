// Stand-in for Minecraft 1.21.1's BlockEntityRenderers (host side, not the game's code): keeps the
// registered providers and makes a renderer for a block entity type.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    public static <T extends BlockEntity> void register(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /**
     * Null when no provider is registered for the type.
     */
    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> BlockEntityRenderer<T> create(BlockEntityType<T> type, BlockEntityRendererProvider.Context context) {
        BlockEntityRendererProvider<T> provider = (BlockEntityRendererProvider<T>) PROVIDERS.get(type);
        return provider == null ? null : provider.create(context);
    }
}
