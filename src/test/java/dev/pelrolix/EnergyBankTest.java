/*
 * Tests the energy bank, formed when a controller has an INPUT port on one x face, an OUTPUT port
 * on the other and power banks beyond both. The helpers build that layout along the x axis, push
 * energy in through the INPUT port's capability, draw it out through the OUTPUT port's, and sum
 * what the banks hold. The tests cover port toggling, which layouts form, the per-tick transfer
 * budget, the scaled capability reading, the panel's lines, and saving and loading a bank.
 */
package dev.pelrolix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.pelrolix.block.EnergyOutputPortBlock;
import dev.pelrolix.block.EnergyPortMode;
import dev.pelrolix.block.PelroLixControllerBlock;
import dev.pelrolix.blockentity.PelroLixControllerBlockEntity;
import dev.pelrolix.blockentity.PowerBankBlockEntity;
import dev.pelrolix.registry.ModBlocks;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.junit.jupiter.api.Test;

class EnergyBankTest {
    private static final BlockPos C = TestWorld.CONTROLLER;
    private static final BlockPos INPUT = C.relative(Direction.WEST);
    private static final BlockPos OUTPUT = C.relative(Direction.EAST);

    /**
     * Bank - INPUT - Controller - OUTPUT - Bank, with the banks past the first joined in a row
     * westwards, after the ten ticks in which it forms.
     */
    private static Level bank(int banks) {
        Level level = TestWorld.overworld();
        TestWorld.place(level, C, ModBlocks.SOLAR_TRACKER_CONTROLLER);
        TestWorld.place(level, INPUT, ModBlocks.ENERGY_OUTPUT_PORT);
        // One click turns the newly placed port from OUTPUT to INPUT.
        TestWorld.click(level, INPUT);
        TestWorld.place(level, OUTPUT, ModBlocks.ENERGY_OUTPUT_PORT);
        // The first bank sits east of the OUTPUT port and the loop adds the rest west of INPUT. So
        // bank(2) puts one bank on each side, while bank(1) leaves INPUT with none.
        TestWorld.place(level, OUTPUT.relative(Direction.EAST), ModBlocks.POWER_BANK);
        for (int i = 1; i < banks; i++) {
            TestWorld.place(level, INPUT.relative(Direction.WEST, i), ModBlocks.POWER_BANK);
        }
        TestWorld.tick(level, 10);
        return level;
    }

    private static PelroLixControllerBlockEntity controller(Level level) {
        return (PelroLixControllerBlockEntity) level.getBlockEntity(C);
    }

    private static IEnergyStorage port(Level level, BlockPos pos) {
        return level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.UP);
    }

    private static List<PowerBankBlockEntity> banks(Level level) {
        // Scans absolute x from -200 to 200 in the controller's row. The list is therefore ordered
        // west to east and get(0) is the westmost bank; every bank in a test must lie inside that
        // range.
        return IntStream.rangeClosed(-200, 200).mapToObj(x -> level.getBlockEntity(new BlockPos(x, C.getY(), C.getZ())))
                .filter(PowerBankBlockEntity.class::isInstance).map(PowerBankBlockEntity.class::cast).toList();
    }

    private static long stored(Level level) {
        return banks(level).stream().mapToLong(PowerBankBlockEntity::getEnergyStored).sum();
    }

    /**
     * Each tick offers energy to the INPUT port and draws from the OUTPUT port, then ticks.
     */
    private static void flow(Level level, int in, int out, int ticks) {
        for (int i = 0; i < ticks; i++) {
            port(level, INPUT).receiveEnergy(in, false);
            port(level, OUTPUT).extractEnergy(out, false);
            level.tick();
        }
    }

    private static List<String> panel(Level level) {
        return TestWorld.click(level, C);
    }

    @Test
    void rightClickingAPortTogglesItsMode() {
        Level level = TestWorld.overworld();
        // The port sits on its own with no controller, yet it still toggles and reports its new
        // mode.
        TestWorld.place(level, C, ModBlocks.ENERGY_OUTPUT_PORT);
        assertEquals(EnergyPortMode.OUTPUT, level.getBlockState(C).getValue(EnergyOutputPortBlock.MODE));
        assertEquals(List.of("Energy Port mode: INPUT"), TestWorld.click(level, C));
        assertEquals(EnergyPortMode.INPUT, level.getBlockState(C).getValue(EnergyOutputPortBlock.MODE));
        TestWorld.click(level, C);
        assertEquals(EnergyPortMode.OUTPUT, level.getBlockState(C).getValue(EnergyOutputPortBlock.MODE));
    }

    @Test
    void validLayoutFormsWithFlagsAndFillLevelAndABrokenOneClearsThem() {
        Level level = bank(2);
        BlockState controller = level.getBlockState(C);
        // The formed bank sets BANK plus the WEST and EAST flags toward its ports. It leaves NORTH
        // and UP clear, keeps the solar FORMED flag false and starts at fill level 0.
        assertEquals(List.of(true, true, true, false, false, false, 0), List.of(controller.getValue(PelroLixControllerBlock.BANK),
                controller.getValue(PelroLixControllerBlock.WEST), controller.getValue(PelroLixControllerBlock.EAST),
                controller.getValue(PelroLixControllerBlock.NORTH), controller.getValue(PelroLixControllerBlock.UP),
                controller.getValue(PelroLixControllerBlock.FORMED), controller.getValue(PelroLixControllerBlock.BANK_LEVEL)));
        for (BlockPos pos : List.of(INPUT, OUTPUT)) {
            BlockState port = level.getBlockState(pos);
            // Each port's WEST and EAST flags are set, because its x-axis neighbours are the
            // controller and a bank; SOUTH stays clear.
            assertEquals(List.of(true, true, true, false), List.of(port.getValue(EnergyOutputPortBlock.BANK),
                    port.getValue(EnergyOutputPortBlock.WEST), port.getValue(EnergyOutputPortBlock.EAST), port.getValue(EnergyOutputPortBlock.SOUTH)));
        }

        // The fill level is floored to twentieths of the whole store, so half of 50,000,000 gives
        // 10.
        banks(level).forEach(bank -> bank.receiveInternal(PowerBankBlockEntity.CAPACITY / 2, false));
        TestWorld.tick(level, 10);
        assertEquals(10, level.getBlockState(C).getValue(PelroLixControllerBlock.BANK_LEVEL));
        // Each bank now lacks 1 FE, so 49,999,998 of 50,000,000 still floors to 19. Adding the
        // last 1 FE to each bank next reaches 20.
        banks(level).forEach(bank -> bank.receiveInternal(PowerBankBlockEntity.CAPACITY / 2 - 1, false));
        TestWorld.tick(level, 10);
        assertEquals(19, level.getBlockState(C).getValue(PelroLixControllerBlock.BANK_LEVEL));
        banks(level).get(0).receiveInternal(1, false);
        banks(level).get(1).receiveInternal(1, false);
        TestWorld.tick(level, 10);
        assertEquals(20, level.getBlockState(C).getValue(PelroLixControllerBlock.BANK_LEVEL));

        // Removing the east bank leaves the OUTPUT port with no bank. After the next checks the
        // controller returns to its exact default state and the ports lose their flags.
        level.setBlock(OUTPUT.relative(Direction.EAST), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        TestWorld.tick(level, 10);
        assertFalse(controller(level).isEnergyBankValid());
        assertEquals(ModBlocks.SOLAR_TRACKER_CONTROLLER.get().defaultBlockState(), level.getBlockState(C));
        assertFalse(level.getBlockState(INPUT).getValue(EnergyOutputPortBlock.BANK));
        assertFalse(level.getBlockState(OUTPUT).getValue(EnergyOutputPortBlock.WEST));

        Level withoutController = bank(2);
        // No ticks run between the removal and the asserts, so removing the controller clears the
        // ports' flags at once.
        withoutController.setBlock(C, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        assertFalse(withoutController.getBlockState(INPUT).getValue(EnergyOutputPortBlock.BANK));
        assertFalse(withoutController.getBlockState(OUTPUT).getValue(EnergyOutputPortBlock.WEST));
    }

    @Test
    void layoutsOutsideTheRulesFormNoBank() {
        BlockPos north = C.relative(Direction.NORTH);
        // Each step breaks a valid three-bank layout in one of four ways: toggling INPUT back to
        // OUTPUT; adding a third port on the north face; moving the OUTPUT port and a bank to the
        // north face; or removing the bank next to INPUT, which cuts off the farther one.
        List<Consumer<Level>> breaks = List.of(
                level -> TestWorld.click(level, INPUT),
                level -> TestWorld.place(level, north, ModBlocks.ENERGY_OUTPUT_PORT),
                level -> {
                    level.setBlock(OUTPUT, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                    TestWorld.place(level, north, ModBlocks.ENERGY_OUTPUT_PORT);
                    TestWorld.place(level, north.relative(Direction.NORTH), ModBlocks.POWER_BANK);
                },
                level -> level.setBlock(INPUT.relative(Direction.WEST), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL));
        for (Consumer<Level> broken : breaks) {
            Level level = bank(3);
            assertTrue(controller(level).isEnergyBankValid());
            broken.accept(level);
            TestWorld.tick(level, 10);
            assertFalse(controller(level).isEnergyBankValid());
        }
        // 128 banks is the most a store can hold, and one more stops it forming.
        assertTrue(controller(bank(128)).isEnergyBankValid());
        assertFalse(controller(bank(129)).isEnergyBankValid());
    }

    @Test
    void energyGoesInThroughInputAndOutThroughOutputWithinTheTickBudget() {
        Level level = bank(2);
        IEnergyStorage in = port(level, INPUT);
        IEnergyStorage out = port(level, OUTPUT);
        // Each direction has a budget of 200,000 FE per tick. The simulated 300,000 shows the cap,
        // and 150,000 then 50,000 use it up, so a further 1 FE is refused.
        assertEquals(200000, in.receiveEnergy(300000, true));
        assertEquals(150000, in.receiveEnergy(150000, false));
        assertEquals(50000, in.receiveEnergy(300000, false));
        assertEquals(0, in.receiveEnergy(1, false));
        // INPUT refuses extraction and OUTPUT refuses insertion.
        assertEquals(0, in.extractEnergy(1, false));
        assertEquals(0, out.receiveEnergy(1, false));
        assertEquals(200000, stored(level));
        // After this extraction, the next tick's push to the sink gets only the 50,000 left of the
        // output budget. Both budgets then start again, so 200,000 more goes in and out on the
        // following tick.
        assertEquals(150000, out.extractEnergy(150000, false));

        TestWorld.Sink sink = TestWorld.sink(level, OUTPUT.relative(Direction.NORTH), Integer.MAX_VALUE, false);
        TestWorld.tick(level, 1);
        assertEquals(50000, sink.energy);
        assertEquals(200000, in.receiveEnergy(300000, false));
        TestWorld.tick(level, 1);
        assertEquals(250000, sink.energy);

        // With 1,000 FE/t coming in and the sink draining all of it, both 200-tick averages settle
        // at 1,000 and the banks end empty.
        flow(level, 1000, 0, 201);
        assertEquals(1000, controller(level).getAverageBankInput());
        assertEquals(1000, controller(level).getAverageBankOutput());
        assertEquals(0, stored(level));
    }

    @Test
    void energyAReceiverRefusesGoesBackIntoTheBanks() {
        Level level = bank(2);
        // Of the 100,000 stored, the sink keeps 20,000 and the rest of the push comes back,
        // leaving 80,000 in the banks.
        port(level, INPUT).receiveEnergy(100000, false);
        TestWorld.Sink sink = TestWorld.sink(level, OUTPUT.relative(Direction.NORTH), 40000, true);
        TestWorld.tick(level, 1);
        assertEquals(20000, sink.energy);
        assertEquals(80000, stored(level));
        TestWorld.tick(level, 200);
        // The output average counts only what the sink kept, averaged over the 200-tick window and
        // rounded.
        assertEquals(Math.round(sink.energy / 200.0), controller(level).getAverageBankOutput());
    }

    @Test
    void storedPastTheIntRangeIsScaledToTheFill() {
        Level level = bank(128);
        IEnergyStorage out = port(level, OUTPUT);
        // The 128 banks hold 3,200,000,000 FE, beyond the int range. The capability therefore
        // reports Integer.MAX_VALUE as the maximum and scales the stored amount by the fill
        // fraction, so half full reads 1,073,741,824.
        assertEquals(Integer.MAX_VALUE, out.getMaxEnergyStored());
        banks(level).forEach(bank -> bank.receiveInternal(PowerBankBlockEntity.CAPACITY / 2, false));
        assertEquals(1073741824, out.getEnergyStored());
        banks(level).forEach(bank -> bank.receiveInternal(PowerBankBlockEntity.CAPACITY, false));
        assertEquals(Integer.MAX_VALUE, out.getEnergyStored());
        banks(level).get(0).extractInternal(1, false);
        // One FE short of full still reads below MAX_VALUE, so a nearly full store is never shown
        // as full.
        assertEquals(Integer.MAX_VALUE - 1, out.getEnergyStored());
    }

    @Test
    void bankPanelReportsStoreFlowAndEstimate() {
        Level level = bank(2);
        assertEquals("Estimate: Stable", panel(level).get(7));
        flow(level, 500, 0, 200);
        // Time to full, traced: (50,000,000 − 100,000) / 500 FE/t = 99,800 ticks = 4,990 s = 1h
        // 23m 10s.
        assertEquals(List.of("SunTrace — Energy Bank", "Status: ONLINE", "Stored: 100,000 / 50,000,000 FE",
                "Power Banks: 2 / 128 connected  |  Max transfer: 200,000 FE/t", "Avg input (10s): +500 FE/t",
                "Avg output (10s): -0 FE/t", "Net: +500 FE/t", "Time to full: 1h 23m 10s"), panel(level));
        flow(level, 0, 100, 200);
        // The 80,000 FE left, at a net −100 FE/t, lasts 800 ticks, which shows as 0m 40s.
        assertEquals("Time to empty: 0m 40s", panel(level).get(7));
        flow(level, 0, 1000, 200);
        // Drawing 1,000 FE/t empties the 80,000 within the 200 ticks, so the estimate line reads
        // EMPTY.
        assertEquals("EMPTY", panel(level).get(7));
        banks(level).forEach(bank -> bank.receiveInternal(PowerBankBlockEntity.CAPACITY, false));
        assertEquals("FULL", panel(level).get(7));
    }

    @Test
    void bankPartsInNoValidLayoutShowTheMinimumLayout() {
        Level level = TestWorld.overworld();
        TestWorld.place(level, C, ModBlocks.SOLAR_TRACKER_CONTROLLER);
        // A bank touching the controller without a valid layout switches the panel to the bank's
        // incomplete page, which shows the minimum layout and the toggle hint.
        TestWorld.place(level, C.relative(Direction.NORTH), ModBlocks.POWER_BANK);
        TestWorld.tick(level, 10);
        assertEquals(List.of("SunTrace — Energy Bank", "Structure: INCOMPLETE", "Minimum: Bank - INPUT - Controller - OUTPUT - Bank",
                "Right-click an Energy Port to toggle INPUT / OUTPUT."), panel(level));
    }

    @Test
    void powerBankHoldsAtMostItsCapacityAndKeepsItAcrossSaveAndLoad() {
        Level level = bank(2);
        PowerBankBlockEntity bank = banks(level).get(0);
        // A simulated 30,000,000 is capped at the 25,000,000 capacity and changes nothing. Once a
        // bank is full it takes no more.
        assertEquals(PowerBankBlockEntity.CAPACITY, bank.receiveInternal(30000000, true));
        assertEquals(0, bank.getEnergyStored());
        assertEquals(PowerBankBlockEntity.CAPACITY, bank.receiveInternal(30000000, false));
        assertEquals(0, bank.receiveInternal(1, false));
        PowerBankBlockEntity loaded = new PowerBankBlockEntity(bank.getBlockPos(), bank.getBlockState());
        loaded.loadWithComponents(bank.saveWithoutMetadata(null), null);
        assertEquals(25000000, loaded.getEnergyStored());
    }
}
