/*
 * Lets tests build and drive a world: a test gets a level, which also loads the mod, then places
 * blocks, advances ticks and right-clicks a position to read back the chat lines a new player
 * received. A sink of the tests' own can stand beside the mod's blocks, and its storage is handed
 * back so the test can see what energy reached it.
 */
package dev.pelrolix;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * The host's part in the tests: the mod loaded as the game loads it, levels, ticks and clicks.
 */
final class TestWorld {
    static final BlockPos CONTROLLER = new BlockPos(0, 64, 0);

    private TestWorld() {
    }

    static Level level(ResourceKey<Level> dimension, boolean hasCeiling) {
        // Called before the Level is made on every call, so a test needs no separate loading step.
        ModLoader.load(PelroLix.class, Dist.CLIENT);
        return new Level(dimension, new DimensionType(hasCeiling), false);
    }

    static Level overworld() {
        return level(Level.OVERWORLD, false);
    }

    static void place(Level level, BlockPos pos, Supplier<? extends Block> block) {
        // The Supplier is read only here, at placement time, after level has loaded the mod.
        level.setBlock(pos, block.get().defaultBlockState(), Block.UPDATE_ALL);
    }

    static void tick(Level level, int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tick();
        }
    }

    static List<String> click(Level level, BlockPos pos) {
        // A new player per click, so the returned list holds only the messages from this click.
        Player player = new Player("Tester");
        level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(pos));
        return player.getMessages().stream().map(Component::getString).toList();
    }

    /**
     * A machine of the test's own beside the mod's blocks: it takes up to its limit a call, and
     * when stingy it takes only half of what it promised when simulating.
     */
    static Sink sink(Level level, BlockPos pos, int limit, boolean stingy) {
        Sink sink = new Sink(limit, stingy);
        Block block = new Block(BlockBehaviour.Properties.of());
        // The provider ignores level, position, state, block entity and side and always hands back
        // this one sink, the object the test keeps.
        new RegisterCapabilitiesEvent().registerBlock(Capabilities.EnergyStorage.BLOCK, (l, p, state, be, side) -> sink, block);
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        return sink;
    }

    static final class Sink implements IEnergyStorage {
        private final int limit;
        private final boolean stingy;
        /**
         * Total taken in by committed calls only; simulated calls never add to it.
         */
        int energy;

        Sink(int limit, boolean stingy) {
            this.limit = limit;
            this.stingy = stingy;
        }

        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            // With limit 100 and stingy, receiveEnergy(250, true) answers 100 but
            // receiveEnergy(250, false) stores and returns 50; with stingy false both answer 100.
            int accepted = Math.min(toReceive, limit);
            if (!simulate) {
                // Integer division rounds an odd amount down, so 7 becomes 3.
                accepted = stingy ? accepted / 2 : accepted;
                energy += accepted;
            }
            return accepted;
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            return 0;
        }

        @Override
        public int getEnergyStored() {
            return energy;
        }

        @Override
        public int getMaxEnergyStored() {
            // Reported as unbounded, so only the per-call limit restricts intake.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            return true;
        }
    }
}
