// Stand-in for Minecraft 1.21.1's Level with NeoForge 21.1's capability lookups (host side, not the
// game's code): blocks and block entities by position, time, weather, biomes and a heightmap.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jetbrains.annotations.Nullable;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("the_end"));

    private static final int MIN_BUILD_HEIGHT = -64;
    private static final Biome DEFAULT_BIOME = new Biome(true, 0.8F);

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, Biome> biomes = new HashMap<>();
    private long gameTime;
    private long dayTime;
    private float rainLevel;
    private float thunderLevel;

    public Level(ResourceKey<Level> dimension, DimensionType dimensionType, boolean clientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * When the block changes, the old state's onRemove runs first and an EntityBlock then gets its
     * block entity. When the block stays, its block entity's state follows the new one.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored, so no neighbour updates follow; the game writes the state first and,
        // on the server, calls onRemove on every state change, where this calls it beforehand and
        // only when the block changes.
        BlockState old = getBlockState(pos);
        if (old.equals(state)) {
            return false;
        }
        boolean blockChanged = !old.is(state.getBlock());
        if (blockChanged) {
            old.onRemove(this, pos, state, false);
        }
        if (state.is(Blocks.AIR)) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        BlockEntity blockEntity = blockEntities.get(pos);
        if (blockChanged && state.getBlock() instanceof EntityBlock entityBlock) {
            blockEntity = entityBlock.newBlockEntity(pos, state);
            if (blockEntity != null) {
                blockEntity.setLevel(this);
                blockEntities.put(pos, blockEntity);
            }
        } else if (blockEntity != null) {
            blockEntity.setBlockState(state);
        }
        return true;
    }

    public void removeBlockEntity(BlockPos pos) {
        blockEntities.remove(pos);
    }

    /**
     * One game tick: the clocks go up by one, then every block entity ticks with its current state.
     */
    public void tick() {
        // The day clock always advances, as if the daylight-cycle game rule were always on.
        gameTime++;
        dayTime++;
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            if (blockEntities.get(blockEntity.getBlockPos()) == blockEntity) {
                tickBlockEntity(blockEntity);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        BlockState state = getBlockState(blockEntity.getBlockPos());
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntityTicker<T> ticker = entityBlock.getTicker(this, state, (BlockEntityType<T>) blockEntity.getType());
            if (ticker != null) {
                ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
            }
        }
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public void setRainLevel(float rainLevel) {
        this.rainLevel = rainLevel;
    }

    public void setThunderLevel(float thunderLevel) {
        this.thunderLevel = thunderLevel;
    }

    public boolean isRaining() {
        return rainLevel > 0.2F;
    }

    /**
     * Ignores the dimension; the game reports no thunder in one without sky light or with a
     * ceiling.
     */
    public boolean isThundering() {
        return isRaining() && thunderLevel > 0.9F;
    }

    public void setBiome(int x, int z, Biome biome) {
        biomes.put(new BlockPos(x, 0, z), biome);
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        // Keyed by column alone, where the game's biomes also vary with height.
        return Holder.direct(biomes.getOrDefault(new BlockPos(pos.getX(), 0, pos.getZ()), DEFAULT_BIOME));
    }

    /**
     * One above the highest non-air block of the column, or the bottom of the world.
     */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // Ignores the heightmap type and starts from -64 whatever the dimension.
        int height = MIN_BUILD_HEIGHT;
        for (BlockPos pos : blocks.keySet()) {
            if (pos.getX() == x && pos.getZ() == z) {
                height = Math.max(height, pos.getY() + 1);
            }
        }
        return height;
    }

    /**
     * The stand-in's world is loaded everywhere.
     */
    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    /**
     * The stand-in keeps no capability cache, so there is nothing to drop.
     */
    public void invalidateCapabilities(BlockPos pos) {
    }
}
