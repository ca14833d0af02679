/*
 * Tests the tracking solar array: a controller with its port below, five parts stacked above and
 * 55 solar panes on the layer over them. formed() builds the array with SunTraceExample and ticks
 * ten times so the controller checks it. generationAt() then reads one tick's output at a chosen
 * day time. The tests cover forming and unforming, generation by sun, sky, weather and dimension,
 * the port's push and pull, the panel, saving the buffer, and the renderer.
 */
package dev.pelrolix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.pelrolix.block.EnergyOutputPortBlock;
import dev.pelrolix.block.FormableInvisibleBlock;
import dev.pelrolix.block.PelroLixControllerBlock;
import dev.pelrolix.block.SolarCellPaneBlock;
import dev.pelrolix.blockentity.PelroLixControllerBlockEntity;
import dev.pelrolix.registry.ModBlockEntities;
import dev.pelrolix.registry.ModBlocks;

import host.SunTraceExample;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class SolarArrayTest {
    private static final BlockPos C = TestWorld.CONTROLLER;

    private static Level formed(Level level) {
        SunTraceExample.placeArray(level, C);
        TestWorld.tick(level, 10);
        return level;
    }

    private static PelroLixControllerBlockEntity controller(Level level) {
        return (PelroLixControllerBlockEntity) level.getBlockEntity(C);
    }

    /**
     * The columns of the first {@code count} panes, above the pane layer.
     */
    private static List<BlockPos> paneColumns(int count) {
        // Rows run z from -3 to 3. The four outer rows span x -3..3 and the three middle rows span
        // x -4..4, giving 4×7 + 3×9 = 55 columns, listed row by row from z = -3.
        List<BlockPos> columns = new ArrayList<>();
        for (int z = -3; z <= 3; z++) {
            for (int x = Math.abs(z) >= 2 ? -3 : -4; x <= (Math.abs(z) >= 2 ? 3 : 4); x++) {
                // Columns sit at C's height plus 7, one above the panes at plus 6. Placing a block
                // there covers a pane from the sky without removing it.
                columns.add(new BlockPos(x, C.getY() + 7, z));
            }
        }
        // The first 11 columns are the whole z = -3 row plus the four westmost of z = -2.
        return columns.subList(0, count);
    }

    private static void cover(Level level, int panes) {
        paneColumns(panes).forEach(pos -> TestWorld.place(level, pos, ModBlocks.STRUCTURAL_MAST));
    }

    private static int generationAt(Level level, long dayTime) {
        // Starts ten ticks early so the tenth tick lands on dayTime. The panel test, where 5990
        // plus ten ticks reads 12:00, shows that each tick advances the day by one.
        level.setDayTime(dayTime - 10);
        TestWorld.tick(level, 10);
        return controller(level).getLastGeneration();
    }

    private static void assertPartsFormed(Level level, boolean formed) {
        // The port, the five parts above C and each pane carry their own FORMED flag. A column
        // with no pane below it is skipped.
        assertEquals(formed, level.getBlockState(C.below()).getValue(EnergyOutputPortBlock.FORMED));
        for (int y = 1; y <= 5; y++) {
            assertEquals(formed, level.getBlockState(C.above(y)).getValue(FormableInvisibleBlock.FORMED));
        }
        for (BlockPos column : paneColumns(55)) {
            BlockState pane = level.getBlockState(column.below());
            assertTrue(!pane.is(ModBlocks.SOLAR_CELL_PANE.get()) || pane.getValue(SolarCellPaneBlock.FORMED) == formed);
        }
    }

    private static void assertFormed(Level level, boolean formed) {
        assertEquals(formed, level.getBlockState(C).getValue(PelroLixControllerBlock.FORMED));
        assertPartsFormed(level, formed);
    }

    @Test
    void fullFootprintFormsAndAMissingPaneOrAnInputPortUnformsIt() {
        Level level = formed(TestWorld.overworld());
        assertFormed(level, true);

        // (4, +6, 0) is the east tip of a nine-wide middle row.
        BlockPos pane = new BlockPos(4, C.getY() + 6, 0);
        level.setBlock(pane, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        TestWorld.tick(level, 10);
        assertFormed(level, false);

        TestWorld.place(level, pane, ModBlocks.SOLAR_CELL_PANE);
        TestWorld.tick(level, 10);
        assertFormed(level, true);

        // Toggling the port below to INPUT also unforms the array.
        TestWorld.click(level, C.below());
        TestWorld.tick(level, 10);
        assertFormed(level, false);
    }

    @Test
    void structureCheckRejectsEachMissingOrWrongPart() {
        Level level = TestWorld.overworld();
        for (BlockPos part : List.of(C.below(), C.above(1), C.above(4), C.above(5), new BlockPos(-4, C.getY() + 6, 0), new BlockPos(3, C.getY() + 6, 3))) {
            SunTraceExample.placeArray(level, C);
            assertTrue(PelroLixControllerBlockEntity.isStructureValid(level, C));
            // Each part is swapped for a wrong one: a mast where a motor stands, otherwise a
            // motor. The array is rebuilt on every pass, and isStructureValid is checked directly
            // with no ticks.
            TestWorld.place(level, part, ModBlocks.TRACKING_MOTOR.get() == level.getBlockState(part).getBlock() ? ModBlocks.STRUCTURAL_MAST : ModBlocks.TRACKING_MOTOR);
            assertFalse(PelroLixControllerBlockEntity.isStructureValid(level, C), part::toString);
        }
    }

    @Test
    void generationFollowsTheSunAndTheSkyAndFillsTheBuffer() {
        Level level = formed(TestWorld.overworld());
        // At noon the 55 open panes give 3520, which is 64 per pane. Output is lower at 3000 and
        // nothing at 12000.
        assertEquals(2960, generationAt(level, 3000));
        assertEquals(3520, generationAt(level, 6000));
        assertEquals(0, generationAt(level, 12000));

        level.setDayTime(6000);
        // 40 ticks near noon would add about 140,000, but the buffer stops at its 100,000
        // capacity.
        TestWorld.tick(level, 40);
        assertEquals(100000, controller(level).getEnergyStorage().getEnergyStored());

        cover(level, 11);
        // Covering 11 panes leaves 44 × 64 = 2816.
        assertEquals(2816, generationAt(level, 6000));
    }

    @Test
    void weatherLowersGenerationPerPaneByBiome() {
        Level level = formed(TestWorld.overworld());
        level.setRainLevel(1.0F);
        // Full rain halves the noon output to 1760.
        assertEquals(1760, generationAt(level, 6000));
        assertEquals("RAIN", controller(level).getLastWeatherName());

        // Giving the first 11 pane columns another biome changes both the output and the weather
        // name, so weather is judged per pane column.
        paneColumns(11).forEach(pos -> level.setBiome(pos.getX(), pos.getZ(), new Biome(true, 0.0F)));
        assertEquals(1478, generationAt(level, 6000));
        assertEquals("MIXED RAIN / SNOW", controller(level).getLastWeatherName());

        paneColumns(11).forEach(pos -> level.setBiome(pos.getX(), pos.getZ(), new Biome(false, 2.0F)));
        level.setThunderLevel(1.0F);
        assertEquals(1056, generationAt(level, 6000));
        assertEquals("PARTIAL THUNDER", controller(level).getLastWeatherName());
    }

    @Test
    void dimensionMultiplierScalesGeneration() {
        Level orbit = formed(TestWorld.level(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("galaxy:orbit")), false));
        // 5280 is 1.5 times the overworld's 3520.
        assertEquals(5280, generationAt(orbit, 6000));
    }

    @Test
    void portPushesToEachReceiverAndMachinesPullButNothingPushesIn() {
        Level level = formed(TestWorld.overworld());
        level.setDayTime(6000);
        // Fills the 100,000 buffer before the sinks are placed.
        TestWorld.tick(level, 40);
        BlockPos port = C.below();
        TestWorld.Sink west = TestWorld.sink(level, port.relative(Direction.WEST), Integer.MAX_VALUE, false);
        TestWorld.Sink below = TestWorld.sink(level, port.below(), 4000, false);
        TestWorld.tick(level, 1);
        // The port pushes to each neighbour. The sink made with Integer.MAX_VALUE gets 10,000 and
        // the one made with 4000 gets 4,000.
        assertEquals(10000, west.energy);
        assertEquals(4000, below.energy);

        IEnergyStorage buffer = level.getCapability(Capabilities.EnergyStorage.BLOCK, port, Direction.EAST);
        // 100,000 minus the 14,000 pushed leaves 86,000. A machine can pull through the EAST face,
        // but inserting gives 0.
        assertEquals(86000, buffer.getEnergyStored());
        assertEquals(5000, buffer.extractEnergy(5000, false));
        assertEquals(0, buffer.receiveEnergy(1000, false));
        assertEquals(81000, buffer.getEnergyStored());
    }

    @Test
    void panelReportsTheFormedArrayAndALoneControllerIsIncomplete() {
        Level level = TestWorld.overworld();
        TestWorld.place(level, C, ModBlocks.SOLAR_TRACKER_CONTROLLER);
        // A lone controller's panel shows only the title and INCOMPLETE.
        assertEquals(List.of("SunTrace — Tracking Solar Array", "Structure: INCOMPLETE"), TestWorld.click(level, C));

        SunTraceExample.placeArray(level, C);
        level.setDayTime(5990);
        // The buffer afterwards reads 3520, one tick's output, so only the last of these ten ticks
        // generated.
        TestWorld.tick(level, 10);
        // "Sunset in 5m 00s" is the 6,000 ticks from 6000 to 12000, at 20 ticks a second.
        assertEquals(List.of("SunTrace — Tracking Solar Array", "Status: ONLINE", "Solar time: 12:00",
                "Generation: 3520 / 3520 FE/t", "Production state: GENERATING", "Buffer: 3520 / 100000 FE",
                "Sky access: 55 / 55 panes", "Weather: CLEAR  x1.00", "Environment: SURFACE  x1.00", "Sunset in: 5m 00s"),
                TestWorld.click(level, C));

        level.setDayTime(13000);
        List<String> night = TestWorld.click(level, C);
        assertEquals("Solar time: 19:00", night.get(2));
        // 13000 reads 19:00, at one hour per 1000 ticks past 18:00 at 12000. Sunrise is 11,000
        // ticks away at 24000, which shows as 9m 10s.
        assertEquals("Sunrise in: 9m 10s", night.get(9));
    }

    @Test
    void productionStateNamesNightThenDimensionThenSkyThenWeather() {
        Level nether = formed(TestWorld.level(Level.NETHER, true));
        Level covered = formed(TestWorld.overworld());
        Level open = formed(TestWorld.overworld());
        cover(nether, 55);
        cover(covered, 55);
        for (Level level : List.of(nether, covered, open)) {
            level.setRainLevel(1.0F);
            generationAt(level, 13000);
        }
        // Read at 13000 with rain set, the covered nether still names NIGHT, so night is named
        // before dimension, sky or weather.
        assertEquals("Production state: NIGHT — waiting for sunrise", TestWorld.click(nether, C).get(4));
        assertEquals(0, generationAt(nether, 6000));
        // At noon the names follow the order in the test name. The nether names its dimension even
        // though it is covered, the covered overworld names the sky, and the open one names the
        // weather.
        assertEquals("Production state: NO USABLE SUN IN THIS DIMENSION", TestWorld.click(nether, C).get(4));
        assertEquals(0, generationAt(covered, 6000));
        assertEquals("Production state: NO SKY ACCESS", TestWorld.click(covered, C).get(4));
        generationAt(open, 6000);
        assertEquals("Production state: REDUCED BY WEATHER", TestWorld.click(open, C).get(4));
        open.setThunderLevel(1.0F);
        generationAt(open, 6000);
        assertEquals("Production state: HEAVILY REDUCED BY THUNDER", TestWorld.click(open, C).get(4));
    }

    @Test
    void controllerBufferSurvivesSaveAndLoad() {
        Level level = formed(TestWorld.overworld());
        generationAt(level, 6000);
        int stored = controller(level).getEnergyStorage().getEnergyStored();
        assertTrue(stored > 0);
        // A new entity loaded from the saved tag holds the same buffer.
        CompoundTag tag = controller(level).saveWithoutMetadata(null);
        PelroLixControllerBlockEntity loaded = new PelroLixControllerBlockEntity(C, level.getBlockState(C));
        loaded.loadWithComponents(tag, null);
        assertEquals(stored, loaded.getEnergyStorage().getEnergyStored());
    }

    @Test
    void breakingTheControllerUnformsItsParts() {
        Level level = formed(TestWorld.overworld());
        // No ticks follow the removal, so breaking the controller unforms its parts at once.
        level.setBlock(C, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        assertPartsFormed(level, false);
    }

    @Test
    void rendererDrawsTheFormedArrayTiltedWithTheDay() {
        Level level = formed(TestWorld.overworld());
        BlockRenderDispatcher dispatcher = new BlockRenderDispatcher();
        BlockEntityRenderer<PelroLixControllerBlockEntity> renderer = BlockEntityRenderers.create(
                ModBlockEntities.SOLAR_TRACKER_CONTROLLER.get(), new BlockEntityRendererProvider.Context(dispatcher));
        // The saddle tilts −70° at 0, is level at 6000, tilts +70° at 12000 and is level again at
        // 18000. The angle is read from the rotation in its pose matrix.
        for (int[] timeAndTilt : new int[][] {{0, -70}, {6000, 0}, {12000, 70}, {18000, 0}}) {
            level.setDayTime(timeAndTilt[0]);
            dispatcher.getRendered().clear();
            renderer.render(controller(level), 0.0F, new PoseStack(), new MultiBufferSource() { }, 0, 0);
            Map<Block, Long> drawn = dispatcher.getRendered().stream().collect(Collectors.groupingBy(r -> r.state().getBlock(), Collectors.counting()));
            assertEquals(Map.of(ModBlocks.FORMED_BASE.get(), 1L, ModBlocks.FORMED_MAST.get(), 4L, ModBlocks.FORMED_MOTOR.get(), 1L,
                    ModBlocks.FORMED_ROTATING_SADDLE.get(), 1L, ModBlocks.FORMED_PANEL.get(), 55L), drawn);
            Matrix4f saddle = dispatcher.getRendered().stream().filter(r -> r.state().is(ModBlocks.FORMED_ROTATING_SADDLE.get())).findFirst().orElseThrow().pose();
            assertEquals(timeAndTilt[1], Math.toDegrees(Math.atan2(saddle.m01(), saddle.m00())), 0.01);
        }
        // While the array is formed, these real blocks are invisible and only the renderer draws
        // the array.
        for (BlockPos part : List.of(C, C.above(2), C.above(5), C.above(6))) {
            assertEquals(RenderShape.INVISIBLE, level.getBlockState(part).getRenderShape());
        }
        AABB box = renderer.getRenderBoundingBox(controller(level));
        assertEquals(List.of(-7.0, 53.0, -7.0, 8.0, 76.0, 8.0), List.of(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ));
        assertEquals(128, renderer.getViewDistance());

        level.setBlock(C.above(5), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // After the top part is removed and the check runs, the renderer draws nothing and the
        // centre pane shows its own model again.
        TestWorld.tick(level, 10);
        dispatcher.getRendered().clear();
        renderer.render(controller(level), 0.0F, new PoseStack(), new MultiBufferSource() { }, 0, 0);
        assertEquals(0, dispatcher.getRendered().size());
        assertEquals(RenderShape.MODEL, level.getBlockState(C.above(6)).getRenderShape());
    }
}
