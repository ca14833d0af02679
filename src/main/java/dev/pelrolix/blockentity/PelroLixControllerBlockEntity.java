/*
 * Runs a multiblock solar generator and, while the solar structure is not formed, acts as the hub
 * of a power-bank array. Each server tick, serverTick first takes one sample of bank flow into a
 * 200-slot ring buffer. Every tenth tick it re-checks the solar footprint, updates the formed and
 * visual states of the parts, and then either refreshes the sky and weather snapshot or
 * rediscovers the bank layout. While formed, calculateGeneration turns time of day, clear panes,
 * weather and dimension multiplier into energy for the internal buffer, and pushEnergy hands that
 * energy to receivers around the port below. While unformed with a valid bank, two inner
 * IEnergyStorage views route port traffic into or out of the connected PowerBankBlockEntity set,
 * capped by per-game-tick budgets.
 */
package dev.pelrolix.blockentity;

import dev.pelrolix.block.EnergyOutputPortBlock;
import dev.pelrolix.block.EnergyPortMode;
import dev.pelrolix.block.FormableInvisibleBlock;
import dev.pelrolix.block.SolarCellPaneBlock;
import dev.pelrolix.block.PelroLixControllerBlock;
import dev.pelrolix.config.SunTraceDimensionConfig;
import dev.pelrolix.energy.SunTraceEnergyStorage;
import dev.pelrolix.registry.ModBlockEntities;
import dev.pelrolix.registry.ModBlocks;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * Keeps two separate energy pools: its own solar buffer, and the energy of the connected power
 * banks, which is always read from and written to the bank block entities themselves.
 */
public class PelroLixControllerBlockEntity extends BlockEntity {

    /**
     * Energy per tick with all 55 panes clear, a weather factor of 1.0, a dimension multiplier of
     * 1.0 and the sun at its highest point, where the tracking factor is 1.
     */
    public static final int MAX_GENERATION = 3520;
    /**
     * Must equal the pane count of the rounded layout scanned in isStructureValid and
     * sampleLocalWeather: rows z = -3..3 with half widths 3,3,4,4,4,3,3 give 7+7+9+9+9+7+7 = 55.
     */
    public static final int TOTAL_PANES = 55;
    public static final int BUFFER_CAPACITY = 100000;
    /**
     * Passed to the buffer, and also caps each single hand-off in pushEnergy to one receiver.
     */
    public static final int MAX_OUTPUT = 10000;
    /**
     * A layout with more banks than this is rejected; the flood fill stops as soon as it has
     * counted one bank past this limit.
     */
    public static final int MAX_POWER_BANKS = 128;
    /**
     * Input and output budgets per game tick scale with bank count, so 3 connected banks allow up
     * to 300000 in and 300000 out per tick.
     */
    public static final int TRANSFER_PER_POWER_BANK = 100000;

    /**
     * Number of samples kept in each flow ring buffer, so the average bank input and output cover
     * up to the last 200 serverTick calls.
     */
    private static final int FLOW_HISTORY_TICKS = 200;
    /**
     * Order matters in findEnergyBankLayout, where the first and second port found are taken in
     * this order.
     */
    private static final Direction[] HORIZONTAL_DIRECTIONS = {
            Direction.NORTH,
            Direction.SOUTH,
            Direction.WEST,
            Direction.EAST
    };

    private final SunTraceEnergyStorage energyStorage;
    /**
     * Counts serverTick calls up to 10; the structure and bank checks run only when it reaches 10.
     */
    private int validationCooldown = 0;
    /**
     * Cached results of the last generation pass and environment refresh, exposed through the
     * getters; generation and clear panes are zeroed each tick while unformed.
     */
    private int lastGeneration = 0;
    private int lastClearPanes = 0;
    private double lastWeatherFactor = 1.0;
    private double lastDimensionMultiplier = 1.0;
    private String lastWeatherName = "CLEAR";
    private String lastEnvironmentName = "SURFACE";

    /**
     * Bank state rebuilt by refreshEnergyBank; connectedPowerBanks is always an immutable set,
     * either Set.of() or a Set.copyOf result.
     */
    private boolean energyBankValid = false;
    private Set<BlockPos> connectedPowerBanks = Set.of();
    private BlockPos bankInputPortPos;
    private BlockPos bankOutputPortPos;

    /**
     * Ring buffers of per-tick bank flow; the two sums are kept equal to the sum of the stored
     * samples so averages need no loop.
     */
    private final int[] bankInputHistory = new int[FLOW_HISTORY_TICKS];
    private final int[] bankOutputHistory = new int[FLOW_HISTORY_TICKS];
    private int bankHistoryIndex = 0;
    private int bankHistoryCount = 0;
    private long bankInputHistorySum = 0L;
    private long bankOutputHistorySum = 0L;
    /**
     * Energy moved since the last sample; sampleBankFlow turns it into one history entry and
     * resets it to 0.
     */
    private int bankInputPending = 0;
    private int bankOutputPending = 0;
    /**
     * Game time to which the two per-tick counters belong; Long.MIN_VALUE makes the first transfer
     * call always reset them.
     */
    private long bankTransferTick = Long.MIN_VALUE;
    private int bankReceivedThisTick = 0;
    private int bankExtractedThisTick = 0;

    /**
     * Views handed out to the two bank ports; each accepts only the direction matching its mode.
     */
    private final IEnergyStorage bankInputStorage = new EnergyBankPortStorage(EnergyPortMode.INPUT);
    private final IEnergyStorage bankOutputStorage = new EnergyBankPortStorage(EnergyPortMode.OUTPUT);

    public PelroLixControllerBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.SOLAR_TRACKER_CONTROLLER.get(), pos, blockState);
        // The setChanged callback marks this block entity dirty whenever the buffer's energy
        // changes.
        this.energyStorage = new SunTraceEnergyStorage(BUFFER_CAPACITY, MAX_OUTPUT, this::setChanged);
    }

    public SunTraceEnergyStorage getEnergyStorage() { return energyStorage; }
    public int getLastGeneration() { return lastGeneration; }
    public int getLastClearPanes() { return lastClearPanes; }
    public double getLastWeatherFactor() { return lastWeatherFactor; }
    public double getLastDimensionMultiplier() { return lastDimensionMultiplier; }
    public String getLastWeatherName() { return lastWeatherName; }
    public String getLastEnvironmentName() { return lastEnvironmentName; }
    /**
     * Only meaningful after a formed refresh, since lastClearPanes is set to 0 on every tick while
     * unformed.
     */
    public boolean hasAnySkyAccess() { return lastClearPanes > 0; }

    /**
     * Same formula as calculateGeneration without the tracking factor. For example, 44 clear
     * panes, a weather factor of 0.5 and a multiplier of 1.0 give 3520 × 0.8 × 0.5 = 1408.
     */
    public int getEffectivePeakGeneration() {
        double skyFactor = (double) lastClearPanes / TOTAL_PANES;
        return (int) Math.round(MAX_GENERATION * skyFactor * lastWeatherFactor * lastDimensionMultiplier);
    }

    public boolean isEnergyBankValid() {
        return energyBankValid;
    }

    /**
     * Looks only at the four horizontal neighbours and only for ports or power banks; it does not
     * validate a layout.
     */
    public boolean hasEnergyBankPartsNearby(Level level) {
        for (Direction direction : HORIZONTAL_DIRECTIONS) {
            BlockState adjacent = level.getBlockState(worldPosition.relative(direction));
            if (adjacent.is(ModBlocks.ENERGY_OUTPUT_PORT.get()) || adjacent.is(ModBlocks.POWER_BANK.get())) {
                return true;
            }
        }
        return false;
    }

    public int getConnectedPowerBankCount() {
        return connectedPowerBanks.size();
    }

    /**
     * When total capacity fits in an int, the raw sum is returned, clamped. Beyond that, stored
     * energy is scaled into the int range so it keeps the same ratio to getEnergyBankCapacity,
     * which clamps to Integer.MAX_VALUE. For example, a quarter-full bank gives about 536870912,
     * and only a completely full bank reaches Integer.MAX_VALUE.
     */
    public int getEnergyBankStored() {
        long stored = getEnergyBankStoredLong();
        long capacity = getEnergyBankCapacityLong();
        if (capacity <= Integer.MAX_VALUE) {
            return (int) Math.min(Integer.MAX_VALUE, stored);
        }
        if (stored <= 0L) {
            return 0;
        }
        if (stored >= capacity) {
            return Integer.MAX_VALUE;
        }
        return (int) Math.min(Integer.MAX_VALUE - 1L, Math.round((double) stored / capacity * Integer.MAX_VALUE));
    }

    /**
     * Widening to long before multiplying keeps large bank counts from overflowing.
     */
    public long getEnergyBankCapacityLong() {
        return (long) connectedPowerBanks.size() * PowerBankBlockEntity.CAPACITY;
    }

    public int getEnergyBankCapacity() {
        return (int) Math.min(Integer.MAX_VALUE, getEnergyBankCapacityLong());
    }

    public int getEnergyBankMaxTransfer() {
        long transfer = (long) connectedPowerBanks.size() * TRANSFER_PER_POWER_BANK;
        return (int) Math.min(Integer.MAX_VALUE, transfer);
    }

    /**
     * Divides by the number of samples held so far, so the average is correct before the 200-slot
     * buffer has filled.
     */
    public int getAverageBankInput() {
        return bankHistoryCount <= 0 ? 0 : (int) Math.round((double) bankInputHistorySum / bankHistoryCount);
    }

    public int getAverageBankOutput() {
        return bankHistoryCount <= 0 ? 0 : (int) Math.round((double) bankOutputHistorySum / bankHistoryCount);
    }

    /**
     * Positive when the banks filled on average over the window, negative when they drained.
     */
    public int getAverageBankNet() {
        return getAverageBankInput() - getAverageBankOutput();
    }

    public BlockPos getBankInputPortPos() {
        return bankInputPortPos;
    }

    public BlockPos getBankOutputPortPos() {
        return bankOutputPortPos;
    }

    public boolean isEnergyBankPort(BlockPos pos) {
        return energyBankValid && (pos.equals(bankInputPortPos) || pos.equals(bankOutputPortPos));
    }

    /**
     * Null while no valid layout exists, so a capability lookup through a port then finds no
     * storage.
     */
    public IEnergyStorage getEnergyBankPortStorage(EnergyPortMode mode) {
        if (!energyBankValid) {
            return null;
        }
        return mode == EnergyPortMode.INPUT ? bankInputStorage : bankOutputStorage;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, PelroLixControllerBlockEntity be) {
        // Sampled before anything else, so the transfers made since the previous call become
        // exactly one history entry.
        be.sampleBankFlow();

        boolean formed = state.getValue(PelroLixControllerBlock.FORMED);
        be.validationCooldown++;

        // The first check happens on the tenth call after load; until then the formed flag stored
        // in the block state is trusted.
        if (be.validationCooldown >= 10) {
            be.validationCooldown = 0;
            boolean valid = isStructureValid(level, pos);
            // Rewrites the controller state only on a change, then invalidates the port below so
            // cached energy capabilities there are looked up again.
            if (valid != formed) {
                level.setBlock(pos, state.setValue(PelroLixControllerBlock.FORMED, valid), Block.UPDATE_ALL);
                formed = valid;
                level.invalidateCapabilities(pos.below());
            }
            // Called on every check, not only on changes, so parts placed or replaced later still
            // get the right formed look.
            setArrayVisualState(level, pos, valid);
            // Formed and bank modes exclude each other: a formed array drops any bank, and only an
            // unformed controller searches for one and shows its charge.
            if (valid) {
                be.clearEnergyBank(level);
                be.refreshEnvironment(level, pos);
            } else {
                be.refreshEnergyBank(level, pos);
                be.syncEnergyBankChargeVisual(level, pos);
            }
        }

        // While unformed, the solar buffer is not filled or pushed; a valid bank pushes out
        // through its output port on every tick instead.
        if (!formed) {
            be.lastGeneration = 0;
            be.lastClearPanes = 0;
            if (be.energyBankValid) {
                be.pushEnergyBankOutput(level);
            }
            return;
        }

        int generation = calculateGeneration(level, be);
        be.lastGeneration = generation;
        if (generation > 0) {
            be.energyStorage.generateEnergy(generation);
        }
        pushEnergy(level, pos, be.energyStorage);
    }

    /**
     * Ports are invalidated before their positions are cleared, because the positions are lost
     * afterward. The old positions are then passed on so their bank visuals are switched off.
     */
    public void clearEnergyBank(Level level) {
        BlockPos oldInput = bankInputPortPos;
        BlockPos oldOutput = bankOutputPortPos;
        if (energyBankValid || oldInput != null || oldOutput != null) {
            invalidateKnownBankPorts(level);
        }
        energyBankValid = false;
        connectedPowerBanks = Set.of();
        bankInputPortPos = null;
        bankOutputPortPos = null;
        syncEnergyBankVisualState(level, worldPosition, oldInput, oldOutput);
    }

    /**
     * Rebuilds the layout on each unformed check but touches capabilities, visuals and the dirty
     * flag only when something differs, which avoids block updates every 10 ticks.
     */
    private void refreshEnergyBank(Level level, BlockPos controllerPos) {
        BlockPos oldInput = bankInputPortPos;
        BlockPos oldOutput = bankOutputPortPos;
        Set<BlockPos> oldBanks = connectedPowerBanks;
        boolean oldValid = energyBankValid;

        BankLayout layout = findEnergyBankLayout(level, controllerPos);
        if (layout == null) {
            energyBankValid = false;
            connectedPowerBanks = Set.of();
            bankInputPortPos = null;
            bankOutputPortPos = null;
        } else {
            energyBankValid = true;
            connectedPowerBanks = layout.banks();
            bankInputPortPos = layout.inputPort();
            bankOutputPortPos = layout.outputPort();
        }

        // Set equality compares members, so the same banks found in another order do not count as
        // a change.
        boolean changed = oldValid != energyBankValid
                || !oldBanks.equals(connectedPowerBanks)
                || !samePos(oldInput, bankInputPortPos)
                || !samePos(oldOutput, bankOutputPortPos);
        if (changed) {
            // Both old and new port positions are invalidated, so a port that left the bank and
            // one that joined it both drop their cached capabilities.
            if (oldInput != null) {
                level.invalidateCapabilities(oldInput);
            }
            if (oldOutput != null) {
                level.invalidateCapabilities(oldOutput);
            }
            if (bankInputPortPos != null) {
                level.invalidateCapabilities(bankInputPortPos);
            }
            if (bankOutputPortPos != null) {
                level.invalidateCapabilities(bankOutputPortPos);
            }
            syncEnergyBankVisualState(level, controllerPos, oldInput, oldOutput);
            setChanged();
        }
    }

    /**
     * The controller shows the bank look only when a bank is valid and the array is not formed;
     * each side flag is true when that neighbour is part of the bank. Old ports are cleared first
     * and current ports set afterward, so a port present in both ends up marked as part of the
     * bank.
     */
    private void syncEnergyBankVisualState(Level level, BlockPos controllerPos, BlockPos oldInput, BlockPos oldOutput) {
        BlockState controllerState = level.getBlockState(controllerPos);
        if (controllerState.is(ModBlocks.SOLAR_TRACKER_CONTROLLER.get())
                && controllerState.hasProperty(PelroLixControllerBlock.BANK)) {
            boolean shouldBeBank = energyBankValid && !controllerState.getValue(PelroLixControllerBlock.FORMED);
            BlockState updated = controllerState
                    .setValue(PelroLixControllerBlock.BANK, shouldBeBank)
                    .setValue(PelroLixControllerBlock.NORTH, shouldBeBank && isEnergyBankMember(controllerPos.relative(Direction.NORTH), controllerPos))
                    .setValue(PelroLixControllerBlock.SOUTH, shouldBeBank && isEnergyBankMember(controllerPos.relative(Direction.SOUTH), controllerPos))
                    .setValue(PelroLixControllerBlock.EAST, shouldBeBank && isEnergyBankMember(controllerPos.relative(Direction.EAST), controllerPos))
                    .setValue(PelroLixControllerBlock.WEST, shouldBeBank && isEnergyBankMember(controllerPos.relative(Direction.WEST), controllerPos))
                    .setValue(PelroLixControllerBlock.UP, shouldBeBank && isEnergyBankMember(controllerPos.relative(Direction.UP), controllerPos))
                    .setValue(PelroLixControllerBlock.DOWN, shouldBeBank && isEnergyBankMember(controllerPos.relative(Direction.DOWN), controllerPos));
            if (!shouldBeBank) {
                // Charge level is reset here only when the bank look is removed;
                // syncEnergyBankChargeVisual sets it otherwise.
                updated = updated.setValue(PelroLixControllerBlock.BANK_LEVEL, 0);
            }
            if (!updated.equals(controllerState)) {
                level.setBlock(controllerPos, updated, Block.UPDATE_ALL);
            }
        }

        setPortBankVisual(level, oldInput, false, controllerPos);
        setPortBankVisual(level, oldOutput, false, controllerPos);
        if (energyBankValid) {
            setPortBankVisual(level, bankInputPortPos, true, controllerPos);
            setPortBankVisual(level, bankOutputPortPos, true, controllerPos);
        }
    }

    /**
     * Ignores null positions and blocks that are no longer ports, and calls setBlock only when the
     * computed state differs.
     */
    private void setPortBankVisual(Level level, BlockPos pos, boolean bank, BlockPos controllerPos) {
        if (pos == null) {
            return;
        }
        BlockState state = level.getBlockState(pos);
        if (!state.is(ModBlocks.ENERGY_OUTPUT_PORT.get()) || !state.hasProperty(EnergyOutputPortBlock.BANK)) {
            return;
        }
        BlockState updated = state
                .setValue(EnergyOutputPortBlock.BANK, bank)
                .setValue(EnergyOutputPortBlock.NORTH, bank && isEnergyBankMember(pos.relative(Direction.NORTH), controllerPos))
                .setValue(EnergyOutputPortBlock.SOUTH, bank && isEnergyBankMember(pos.relative(Direction.SOUTH), controllerPos))
                .setValue(EnergyOutputPortBlock.EAST, bank && isEnergyBankMember(pos.relative(Direction.EAST), controllerPos))
                .setValue(EnergyOutputPortBlock.WEST, bank && isEnergyBankMember(pos.relative(Direction.WEST), controllerPos))
                .setValue(EnergyOutputPortBlock.UP, bank && isEnergyBankMember(pos.relative(Direction.UP), controllerPos))
                .setValue(EnergyOutputPortBlock.DOWN, bank && isEnergyBankMember(pos.relative(Direction.DOWN), controllerPos));
        if (!updated.equals(state)) {
            level.setBlock(pos, updated, Block.UPDATE_ALL);
        }
    }

    /**
     * The controller and both ports count as members alongside the banks, so connection flags join
     * controller, ports and banks visually.
     */
    private boolean isEnergyBankMember(BlockPos pos, BlockPos controllerPos) {
        if (!energyBankValid) {
            return false;
        }
        return pos.equals(controllerPos)
                || pos.equals(bankInputPortPos)
                || pos.equals(bankOutputPortPos)
                || connectedPowerBanks.contains(pos);
    }

    /**
     * Maps fill ratio to 0..20 by flooring and clamping partial fills to 19, so 20 shows only when
     * completely full. For example, 55% stored gives floor(11.0) = 11; zero capacity or an invalid
     * bank gives 0.
     */
    private void syncEnergyBankChargeVisual(Level level, BlockPos controllerPos) {
        BlockState state = level.getBlockState(controllerPos);
        if (!state.is(ModBlocks.SOLAR_TRACKER_CONTROLLER.get())
                || !state.hasProperty(PelroLixControllerBlock.BANK_LEVEL)) {
            return;
        }

        int levelIndex = 0;
        if (energyBankValid) {
            long capacity = getEnergyBankCapacityLong();
            long stored = getEnergyBankStoredLong();
            if (capacity > 0L) {
                if (stored >= capacity) {
                    levelIndex = 20;
                } else {
                    levelIndex = (int) Math.floor(stored * 20.0D / capacity);
                    levelIndex = Math.max(0, Math.min(19, levelIndex));
                }
            }
        }

        if (state.getValue(PelroLixControllerBlock.BANK_LEVEL) != levelIndex) {
            level.setBlock(controllerPos, state.setValue(PelroLixControllerBlock.BANK_LEVEL, levelIndex), Block.UPDATE_ALL);
        }
    }

    /**
     * Null-safe position comparison: two nulls count as equal.
     */
    private static boolean samePos(BlockPos a, BlockPos b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    private void invalidateKnownBankPorts(Level level) {
        if (bankInputPortPos != null) {
            level.invalidateCapabilities(bankInputPortPos);
        }
        if (bankOutputPortPos != null) {
            level.invalidateCapabilities(bankOutputPortPos);
        }
    }

    private record BankLayout(BlockPos inputPort, BlockPos outputPort, Set<BlockPos> banks) {}

    /**
     * Accepts only this shape: exactly two horizontal port neighbours on opposite sides with
     * different modes, a power bank two blocks out past each port, and 2 to MAX_POWER_BANKS
     * connected banks. A third port, or ports on NORTH and EAST, returns null.
     */
    private static BankLayout findEnergyBankLayout(Level level, BlockPos controllerPos) {
        Direction first = null;
        Direction second = null;
        for (Direction direction : HORIZONTAL_DIRECTIONS) {
            if (!level.getBlockState(controllerPos.relative(direction)).is(ModBlocks.ENERGY_OUTPUT_PORT.get())) {
                continue;
            }
            if (first == null) {
                first = direction;
            } else if (second == null) {
                second = direction;
            } else {
                return null;
            }
        }

        if (first == null || second == null || first.getOpposite() != second) {
            return null;
        }

        BlockPos firstPort = controllerPos.relative(first);
        BlockPos secondPort = controllerPos.relative(second);
        BlockState firstState = level.getBlockState(firstPort);
        BlockState secondState = level.getBlockState(secondPort);
        // Both neighbours were already confirmed to be ports, so reading MODE from their states is
        // valid here.
        EnergyPortMode firstMode = firstState.getValue(EnergyOutputPortBlock.MODE);
        EnergyPortMode secondMode = secondState.getValue(EnergyOutputPortBlock.MODE);
        if (firstMode == secondMode) {
            return null;
        }

        BlockPos firstSeed = controllerPos.relative(first, 2);
        BlockPos secondSeed = controllerPos.relative(second, 2);
        if (!level.getBlockState(firstSeed).is(ModBlocks.POWER_BANK.get())
                || !level.getBlockState(secondSeed).is(ModBlocks.POWER_BANK.get())) {
            return null;
        }

        // The two seeds already provide two banks, but the size check still catches a fill that
        // overran the limit.
        Set<BlockPos> banks = scanConnectedBanks(level, controllerPos, firstPort, secondPort, firstSeed, secondSeed);
        if (banks.size() < 2 || banks.size() > MAX_POWER_BANKS) {
            return null;
        }

        // Modes differ, so exactly one port is INPUT and the other is OUTPUT.
        BlockPos inputPort = firstMode == EnergyPortMode.INPUT ? firstPort : secondPort;
        BlockPos outputPort = firstMode == EnergyPortMode.OUTPUT ? firstPort : secondPort;
        return new BankLayout(inputPort, outputPort, Set.copyOf(banks));
    }

    /**
     * Breadth-first fill through all six directions, seeded with the two banks past the ports plus
     * any banks touching the controller or either port. Banks in unloaded chunks are skipped. A
     * position can be queued more than once; the visited check on removal drops the repeats.
     */
    private static Set<BlockPos> scanConnectedBanks(
            Level level,
            BlockPos controllerPos,
            BlockPos firstPort,
            BlockPos secondPort,
            BlockPos firstSeed,
            BlockPos secondSeed) {
        Set<BlockPos> visited = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(firstSeed);
        queue.add(secondSeed);
        addAdjacentPowerBanks(level, controllerPos, queue);
        addAdjacentPowerBanks(level, firstPort, queue);
        addAdjacentPowerBanks(level, secondPort, queue);

        while (!queue.isEmpty() && visited.size() <= MAX_POWER_BANKS) {
            BlockPos current = queue.removeFirst();
            if (visited.contains(current) || !level.hasChunkAt(current)
                    || !level.getBlockState(current).is(ModBlocks.POWER_BANK.get())) {
                continue;
            }

            visited.add(current.immutable());
            // Stopping at MAX_POWER_BANKS + 1 makes the caller's size check reject oversized
            // arrays without scanning all of them.
            if (visited.size() > MAX_POWER_BANKS) {
                break;
            }

            for (Direction direction : Direction.values()) {
                BlockPos next = current.relative(direction);
                if (visited.contains(next) || !level.hasChunkAt(next)) {
                    continue;
                }
                if (level.getBlockState(next).is(ModBlocks.POWER_BANK.get())) {
                    queue.addLast(next);
                }
            }
        }

        return visited;
    }

    private static void addAdjacentPowerBanks(Level level, BlockPos anchor, ArrayDeque<BlockPos> queue) {
        for (Direction direction : Direction.values()) {
            BlockPos adjacent = anchor.relative(direction);
            if (level.hasChunkAt(adjacent) && level.getBlockState(adjacent).is(ModBlocks.POWER_BANK.get())) {
                queue.addLast(adjacent);
            }
        }
    }

    /**
     * Sums live block entity values on every call; a listed position without a power bank entity
     * adds nothing.
     */
    public long getEnergyBankStoredLong() {
        if (level == null || !energyBankValid) {
            return 0L;
        }

        long total = 0L;
        for (BlockPos bankPos : connectedPowerBanks) {
            if (level.getBlockEntity(bankPos) instanceof PowerBankBlockEntity bank) {
                total += bank.getEnergyStored();
            }
        }
        return total;
    }

    /**
     * Fills banks in set iteration order against a per-game-tick budget. For example, with 2 banks
     * (budget 200000) and 150000 already received this tick, a request of 80000 is cut to 50000.
     * Simulated calls neither use up budget nor count as flow.
     */
    private int receiveIntoBanks(int request, boolean simulate) {
        if (level == null || !energyBankValid || request <= 0) {
            return 0;
        }
        syncTransferTick();
        int remainingBudget = Math.max(0, getEnergyBankMaxTransfer() - bankReceivedThisTick);
        int remaining = Math.min(request, remainingBudget);
        if (remaining <= 0) {
            return 0;
        }

        int acceptedTotal = 0;
        for (BlockPos bankPos : connectedPowerBanks) {
            if (remaining <= 0) {
                break;
            }
            if (level.getBlockEntity(bankPos) instanceof PowerBankBlockEntity bank) {
                int accepted = bank.receiveInternal(remaining, simulate);
                acceptedTotal += accepted;
                remaining -= accepted;
            }
        }
        if (!simulate && acceptedTotal > 0) {
            bankReceivedThisTick += acceptedTotal;
            bankInputPending += acceptedTotal;
            setChanged();
        }
        return acceptedTotal;
    }

    /**
     * Mirror of receiveIntoBanks with its own per-tick budget; the output port view and
     * pushEnergyBankOutput both draw from this same budget.
     */
    private int extractFromBanks(int request, boolean simulate) {
        if (level == null || !energyBankValid || request <= 0) {
            return 0;
        }
        syncTransferTick();
        int remainingBudget = Math.max(0, getEnergyBankMaxTransfer() - bankExtractedThisTick);
        int remaining = Math.min(request, remainingBudget);
        if (remaining <= 0) {
            return 0;
        }

        int extractedTotal = 0;
        for (BlockPos bankPos : connectedPowerBanks) {
            if (remaining <= 0) {
                break;
            }
            if (level.getBlockEntity(bankPos) instanceof PowerBankBlockEntity bank) {
                int extracted = bank.extractInternal(remaining, simulate);
                extractedTotal += extracted;
                remaining -= extracted;
            }
        }
        if (!simulate && extractedTotal > 0) {
            bankExtractedThisTick += extractedTotal;
            bankOutputPending += extractedTotal;
            setChanged();
        }
        return extractedTotal;
    }

    /**
     * Pushes only while the stored output port is still an output-mode port. Each of its six
     * neighbours is first offered energy in a simulated call, then only the amount it promised is
     * pulled from the banks. If the banks yield nothing, the loop ends early.
     */
    private void pushEnergyBankOutput(Level level) {
        if (!energyBankValid || bankOutputPortPos == null) {
            return;
        }
        BlockState outputState = level.getBlockState(bankOutputPortPos);
        if (!outputState.is(ModBlocks.ENERGY_OUTPUT_PORT.get())
                || outputState.getValue(EnergyOutputPortBlock.MODE) != EnergyPortMode.OUTPUT) {
            return;
        }

        int remaining = getEnergyBankMaxTransfer();
        if (remaining <= 0) {
            return;
        }

        for (Direction direction : Direction.values()) {
            if (remaining <= 0) {
                break;
            }
            BlockPos targetPos = bankOutputPortPos.relative(direction);
            IEnergyStorage target = level.getCapability(
                    Capabilities.EnergyStorage.BLOCK,
                    targetPos,
                    direction.getOpposite());
            if (target == null || !target.canReceive()) {
                continue;
            }

            int request = Math.min(remaining, getEnergyBankMaxTransfer());
            int accepted = target.receiveEnergy(request, true);
            if (accepted <= 0) {
                continue;
            }
            // Extraction never exceeds what the target accepted in simulation, nor the budget left
            // for this push.
            int extracted = extractFromBanks(Math.min(accepted, remaining), false);
            if (extracted <= 0) {
                return;
            }
            int received = target.receiveEnergy(extracted, false);
            // Any energy the target takes less than promised is put back into the banks, and no
            // longer counts toward this tick's output budget or the output flow.
            if (received < extracted) {
                restoreEnergyToBanks(extracted - received);
                bankExtractedThisTick -= extracted - received;
                bankOutputPending -= extracted - received;
            }
            // Only energy actually delivered is counted against this push's budget.
            remaining -= received;
        }
    }

    /**
     * Goes straight to receiveInternal, so it bypasses the input budget and is not recorded as
     * input flow.
     */
    private void restoreEnergyToBanks(int amount) {
        if (level == null || amount <= 0) {
            return;
        }
        int remaining = amount;
        for (BlockPos bankPos : connectedPowerBanks) {
            if (remaining <= 0) {
                break;
            }
            if (level.getBlockEntity(bankPos) instanceof PowerBankBlockEntity bank) {
                remaining -= bank.receiveInternal(remaining, false);
            }
        }
    }

    /**
     * The budgets are tied to game time rather than to serverTick calls, so every transfer within
     * one game tick shares the same counters.
     */
    private void syncTransferTick() {
        if (level == null) {
            return;
        }
        long gameTime = level.getGameTime();
        if (gameTime != bankTransferTick) {
            bankTransferTick = gameTime;
            bankReceivedThisTick = 0;
            bankExtractedThisTick = 0;
        }
    }

    /**
     * Replaces the oldest slot and adjusts the sums by the difference. After 200 samples the count
     * stays at 200 while the index keeps wrapping through 0..199.
     */
    private void sampleBankFlow() {
        int oldInput = bankInputHistory[bankHistoryIndex];
        int oldOutput = bankOutputHistory[bankHistoryIndex];
        bankInputHistorySum -= oldInput;
        bankOutputHistorySum -= oldOutput;

        bankInputHistory[bankHistoryIndex] = bankInputPending;
        bankOutputHistory[bankHistoryIndex] = bankOutputPending;
        bankInputHistorySum += bankInputPending;
        bankOutputHistorySum += bankOutputPending;
        bankInputPending = 0;
        bankOutputPending = 0;

        bankHistoryIndex = (bankHistoryIndex + 1) % FLOW_HISTORY_TICKS;
        if (bankHistoryCount < FLOW_HISTORY_TICKS) {
            bankHistoryCount++;
        }
    }

    /**
     * One instance per mode; calls in the wrong direction return 0. Stored and capacity report the
     * whole bank, scaled into the int range by the outer getters.
     */
    private final class EnergyBankPortStorage implements IEnergyStorage {
        private final EnergyPortMode mode;

        private EnergyBankPortStorage(EnergyPortMode mode) {
            this.mode = mode;
        }

        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            return mode == EnergyPortMode.INPUT ? receiveIntoBanks(maxReceive, simulate) : 0;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            return mode == EnergyPortMode.OUTPUT ? extractFromBanks(maxExtract, simulate) : 0;
        }

        @Override
        public int getEnergyStored() {
            return PelroLixControllerBlockEntity.this.getEnergyBankStored();
        }

        @Override
        public int getMaxEnergyStored() {
            return PelroLixControllerBlockEntity.this.getEnergyBankCapacity();
        }

        @Override
        public boolean canExtract() {
            return mode == EnergyPortMode.OUTPUT;
        }

        @Override
        public boolean canReceive() {
            return mode == EnergyPortMode.INPUT;
        }
    }

    /**
     * Runs only on formed checks every 10 ticks; calculateGeneration uses these cached values in
     * between.
     */
    private void refreshEnvironment(Level level, BlockPos controllerPos) {
        WeatherSnapshot weather = sampleLocalWeather(level, controllerPos);
        this.lastClearPanes = weather.clearPanes();
        this.lastWeatherName = weather.name();
        this.lastWeatherFactor = weather.factor();

        SunTraceDimensionConfig.DimensionProfile profile = SunTraceDimensionConfig.getProfile(level);
        this.lastEnvironmentName = profile.label();
        this.lastDimensionMultiplier = profile.multiplier();
    }

    private record WeatherSnapshot(int clearPanes, String name, double factor) {}

    /**
     * Per-pane weather approximation.
     * Every pane with open sky above it samples the biome precipitation just above the pane, so the
     * returned factor is the average over the panes that can see the sky.
     */
    private static WeatherSnapshot sampleLocalWeather(Level level, BlockPos controllerPos) {
        // Panes lie six blocks above the controller, matching isStructureValid.
        int paneY = controllerPos.getY() + 6;
        int clearPanes = 0;
        int rainPanes = 0;
        int snowPanes = 0;
        int dryThunderPanes = 0;
        double factorSum = 0.0;

        for (int z = -3; z <= 3; z++) {
            // Rows at |z| ≥ 2 are two blocks narrower, which rounds the corners of the 9×7 layer.
            int halfWidth = Math.abs(z) >= 2 ? 3 : 4;
            for (int x = -halfWidth; x <= halfWidth; x++) {
                int worldX = controllerPos.getX() + x;
                int worldZ = controllerPos.getZ() + z;
                // The MOTION_BLOCKING height is one above the highest such block, so a pane with
                // nothing over it gives paneY + 1. A block at paneY + 1 gives paneY + 2 and blocks
                // the pane.
                int topFreeY = level.getHeight(Heightmap.Types.MOTION_BLOCKING, worldX, worldZ);
                if (topFreeY > paneY + 1) {
                    continue;
                }

                clearPanes++;
                // Without rain every sky-facing pane counts fully, whatever its biome.
                if (!level.isRaining()) {
                    factorSum += 1.0;
                    continue;
                }

                BlockPos weatherProbe = new BlockPos(worldX, paneY + 1, worldZ);
                Biome biome = level.getBiome(weatherProbe).value();
                Biome.Precipitation precipitation = biome.getPrecipitationAt(weatherProbe);
                // Per-pane factors: snow 0.10, rain 0.50 or 0.25 in thunder, and no precipitation
                // 0.50 in thunder or 1.0 otherwise.
                switch (precipitation) {
                    case SNOW -> {
                        snowPanes++;
                        factorSum += 0.10;
                    }
                    case RAIN -> {
                        rainPanes++;
                        factorSum += level.isThundering() ? 0.25 : 0.50;
                    }
                    default -> {
                        if (level.isThundering()) {
                            dryThunderPanes++;
                            factorSum += 0.50;
                        } else {
                            factorSum += 1.0;
                        }
                    }
                }
            }
        }

        // With no clear pane the factor does not matter, since calculateGeneration returns 0 when
        // lastClearPanes is 0.
        if (clearPanes <= 0) {
            return new WeatherSnapshot(0, "CLEAR", 1.0);
        }

        // For example, 40 clear panes, 20 with rain (0.5) and 20 without precipitation (1.0) and
        // no thunder, give (10 + 20) / 40 = 0.75 and the name PARTIAL RAIN.
        double averageFactor = factorSum / clearPanes;
        String weatherName;
        // Naming follows a fixed precedence: snow mixed with rain, then snow, then rain, then dry
        // thunder, then clear.
        if (snowPanes > 0 && rainPanes > 0) {
            weatherName = "MIXED RAIN / SNOW";
        } else if (snowPanes > 0) {
            weatherName = snowPanes == clearPanes ? "SNOW" : "PARTIAL SNOW";
        } else if (rainPanes > 0) {
            if (level.isThundering()) {
                weatherName = rainPanes == clearPanes ? "THUNDER" : "PARTIAL THUNDER";
            } else {
                weatherName = rainPanes == clearPanes ? "RAIN" : "PARTIAL RAIN";
            }
        } else if (dryThunderPanes > 0) {
            weatherName = dryThunderPanes == clearPanes ? "THUNDER CLOUDS" : "PARTIAL THUNDER CLOUDS";
        } else {
            weatherName = "CLEAR";
        }

        return new WeatherSnapshot(clearPanes, weatherName, averageFactor);
    }

    /**
     * Day is day time 0..11999 within each 24000 cycle, and the sun's height is a half sine over
     * it. For example, time 3000 gives progress 0.25, sin = 0.7071 and square root 0.8409; with
     * all panes clear and both factors 1.0 that yields round(3520 × 0.8409) = 2960. Times 0 and
     * 12000 onward give 0.
     */
    private static int calculateGeneration(Level level, PelroLixControllerBlockEntity be) {
        // floorMod keeps negative day times inside 0..23999.
        long dayTime = Math.floorMod(level.getDayTime(), 24000L);
        if (dayTime >= 12000L || be.lastClearPanes <= 0 || be.lastDimensionMultiplier <= 0.0D) {
            return 0;
        }

        double progress = dayTime / 12000.0;
        double sunHeight = Math.sin(Math.PI * progress);
        if (sunHeight <= 0.0) {
            return 0;
        }

        // The square root flattens the curve, so a tracking array still yields well while the sun is low.
        double trackingFactor = Math.sqrt(sunHeight);
        double skyFactor = (double) be.lastClearPanes / TOTAL_PANES;
        double generated = MAX_GENERATION * trackingFactor * skyFactor * be.lastWeatherFactor * be.lastDimensionMultiplier;
        return Math.max(0, (int) Math.round(generated));
    }

    /**
     * Sends energy from the buffer to receivers around the port below the controller, at most
     * MAX_OUTPUT per receiver. It re-reads the stored amount for each side, so later sides get
     * what earlier sides left.
     */
    private static void pushEnergy(Level level, BlockPos controllerPos, SunTraceEnergyStorage storage) {
        if (storage.getEnergyStored() <= 0) {
            return;
        }
        BlockPos outputPos = controllerPos.below();
        for (Direction direction : Direction.values()) {
            if (direction == Direction.UP) {
                continue; // the controller itself sits above the output port
            }
            IEnergyStorage target = level.getCapability(
                    Capabilities.EnergyStorage.BLOCK,
                    outputPos.relative(direction),
                    direction.getOpposite());
            if (target == null || !target.canReceive()) {
                continue;
            }
            int available = Math.min(storage.getEnergyStored(), MAX_OUTPUT);
            if (available <= 0) {
                return;
            }
            int accepted = target.receiveEnergy(available, true);
            if (accepted > 0) {
                int extracted = storage.extractEnergy(accepted, false);
                int received = target.receiveEnergy(extracted, false);
                if (received < extracted) {
                    // Energy extracted but not taken by the target is put back through
                    // generateEnergy.
                    storage.generateEnergy(extracted - received);
                }
            }
        }
    }

    /**
     * Structure footprint:
     * - an energy output port in output mode directly below the controller
     * - structural masts in the four blocks above the controller, topped by the tracking motor
     * - 55 solar cell panes in a rounded 9x7 layer six blocks above the controller
     */
    public static boolean isStructureValid(Level level, BlockPos controllerPos) {
        // Checks run from the port upward and return false at the first missing part.
        BlockState outputState = level.getBlockState(controllerPos.below());
        if (!outputState.is(ModBlocks.ENERGY_OUTPUT_PORT.get())
                || outputState.getValue(EnergyOutputPortBlock.MODE) != EnergyPortMode.OUTPUT) {
            return false;
        }

        for (int y = 1; y <= 4; y++) {
            if (!level.getBlockState(controllerPos.above(y)).is(ModBlocks.STRUCTURAL_MAST.get())) {
                return false;
            }
        }

        if (!level.getBlockState(controllerPos.above(5)).is(ModBlocks.TRACKING_MOTOR.get())) {
            return false;
        }

        int paneY = controllerPos.getY() + 6;
        for (int z = -3; z <= 3; z++) {
            int halfWidth = Math.abs(z) >= 2 ? 3 : 4;
            for (int x = -halfWidth; x <= halfWidth; x++) {
                BlockPos panePos = new BlockPos(controllerPos.getX() + x, paneY, controllerPos.getZ() + z);
                if (!level.getBlockState(panePos).is(ModBlocks.SOLAR_CELL_PANE.get())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Writes a part's state only when its FORMED value differs, and skips positions that do not
     * hold the expected block. The output port's capabilities are invalidated when its formed flag
     * flips.
     */
    public static void setArrayVisualState(Level level, BlockPos controllerPos, boolean formed) {
        int paneY = controllerPos.getY() + 6;
        for (int z = -3; z <= 3; z++) {
            int halfWidth = Math.abs(z) >= 2 ? 3 : 4;
            for (int x = -halfWidth; x <= halfWidth; x++) {
                BlockPos panePos = new BlockPos(controllerPos.getX() + x, paneY, controllerPos.getZ() + z);
                BlockState paneState = level.getBlockState(panePos);
                if (paneState.is(ModBlocks.SOLAR_CELL_PANE.get()) && paneState.hasProperty(SolarCellPaneBlock.FORMED)
                        && paneState.getValue(SolarCellPaneBlock.FORMED) != formed) {
                    level.setBlock(panePos, paneState.setValue(SolarCellPaneBlock.FORMED, formed), Block.UPDATE_ALL);
                }
            }
        }

        for (int y = 1; y <= 4; y++) {
            BlockPos mastPos = controllerPos.above(y);
            BlockState mastState = level.getBlockState(mastPos);
            if (mastState.is(ModBlocks.STRUCTURAL_MAST.get()) && mastState.hasProperty(FormableInvisibleBlock.FORMED)
                    && mastState.getValue(FormableInvisibleBlock.FORMED) != formed) {
                level.setBlock(mastPos, mastState.setValue(FormableInvisibleBlock.FORMED, formed), Block.UPDATE_ALL);
            }
        }

        BlockPos motorPos = controllerPos.above(5);
        BlockState motorState = level.getBlockState(motorPos);
        if (motorState.is(ModBlocks.TRACKING_MOTOR.get()) && motorState.hasProperty(FormableInvisibleBlock.FORMED)
                && motorState.getValue(FormableInvisibleBlock.FORMED) != formed) {
            level.setBlock(motorPos, motorState.setValue(FormableInvisibleBlock.FORMED, formed), Block.UPDATE_ALL);
        }

        BlockPos outputPos = controllerPos.below();
        BlockState outputState = level.getBlockState(outputPos);
        if (outputState.is(ModBlocks.ENERGY_OUTPUT_PORT.get()) && outputState.hasProperty(EnergyOutputPortBlock.FORMED)
                && outputState.getValue(EnergyOutputPortBlock.FORMED) != formed) {
            level.setBlock(outputPos, outputState.setValue(EnergyOutputPortBlock.FORMED, formed), Block.UPDATE_ALL);
            level.invalidateCapabilities(outputPos);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        tag.putInt("SunTraceEnergy", energyStorage.getEnergyStored());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        // A missing key reads as 0, so a tag without saved energy loads an empty buffer.
        energyStorage.setEnergy(tag.getInt("SunTraceEnergy"));
    }
}
