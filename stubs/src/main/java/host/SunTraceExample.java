// The example (host side, not part of the mod): loads SunTrace as the game would, builds a full
// tracking solar array in an overworld level, lets it run to noon and right-clicks its controller.
package host;

import dev.pelrolix.PelroLix;
import dev.pelrolix.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

public final class SunTraceExample {
    private SunTraceExample() {
    }

    public static void main(String[] args) {
        ModLoader.load(PelroLix.class, Dist.CLIENT);
        Level level = new Level(Level.OVERWORLD, new DimensionType(false), false);
        BlockPos controller = new BlockPos(0, 64, 0);
        placeArray(level, controller);

        level.setDayTime(5980);
        for (int tick = 0; tick < 20; tick++) {
            level.tick();
        }

        Player player = new Player("Example");
        level.getBlockState(controller).useWithoutItem(level, player, new BlockHitResult(controller));
        for (Component message : player.getMessages()) {
            System.out.println(message.getString());
        }
    }

    /**
     * A full footprint: the energy port below the controller, four masts, the motor and the 55
     * panes in the rounded 9x7 layer six above it.
     */
    public static void placeArray(Level level, BlockPos controller) {
        level.setBlock(controller.below(), ModBlocks.ENERGY_OUTPUT_PORT.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(controller, ModBlocks.SOLAR_TRACKER_CONTROLLER.get().defaultBlockState(), Block.UPDATE_ALL);
        for (int y = 1; y <= 4; y++) {
            level.setBlock(controller.above(y), ModBlocks.STRUCTURAL_MAST.get().defaultBlockState(), Block.UPDATE_ALL);
        }
        level.setBlock(controller.above(5), ModBlocks.TRACKING_MOTOR.get().defaultBlockState(), Block.UPDATE_ALL);
        for (int z = -3; z <= 3; z++) {
            int halfWidth = Math.abs(z) >= 2 ? 3 : 4;
            for (int x = -halfWidth; x <= halfWidth; x++) {
                level.setBlock(new BlockPos(controller.getX() + x, controller.getY() + 6, controller.getZ() + z), ModBlocks.SOLAR_CELL_PANE.get().defaultBlockState(), Block.UPDATE_ALL);
            }
        }
    }
}
