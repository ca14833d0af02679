/*
 * Acts as the controller of two structures: a solar array, whose status it shows while FORMED is
 * true, and an energy bank, whose status or build hint it shows otherwise. The block state holds
 * the formed flag, a bank flag, a fill level from 0 to 20 and six neighbour flags for models, and
 * the model is hidden while formed. Ticking runs on the server only and is handed to the block
 * entity's serverTick. The status panels only read getters on the block entity and turn energy,
 * ticks and day time into text. On removal the controller clears the visual state and the bank,
 * then invalidates capabilities next to it.
 */
package dev.pelrolix.block;

import dev.pelrolix.blockentity.PelroLixControllerBlockEntity;
import dev.pelrolix.registry.ModBlockEntities;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Right-clicking this one block can show the solar panel, the bank panel or an
 * incomplete-structure hint; the choice depends on FORMED and on what the block entity reports.
 */
public class PelroLixControllerBlock extends Block implements EntityBlock {
    /**
     * Checked first on right-click, so a formed solar array wins over any energy bank state.
     */
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");
    public static final BooleanProperty BANK = BooleanProperty.create("bank");

    // Fill level for Energy Bank models.
    public static final IntegerProperty BANK_LEVEL = IntegerProperty.create("bank_level", 0, 20);

    // Bank neighbour model flags.
    public static final BooleanProperty NORTH = BooleanProperty.create("north");
    public static final BooleanProperty SOUTH = BooleanProperty.create("south");
    public static final BooleanProperty EAST = BooleanProperty.create("east");
    public static final BooleanProperty WEST = BooleanProperty.create("west");
    public static final BooleanProperty UP = BooleanProperty.create("up");
    public static final BooleanProperty DOWN = BooleanProperty.create("down");

    public PelroLixControllerBlock(Properties properties) {
        super(properties);

        // Every flag starts off and the fill level starts at 0, so a newly placed controller shows
        // its normal model and the unformed panels.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FORMED, false)
                .setValue(BANK, false)
                .setValue(BANK_LEVEL, 0)
                .setValue(NORTH, false)
                .setValue(SOUTH, false)
                .setValue(EAST, false)
                .setValue(WEST, false)
                .setValue(UP, false)
                .setValue(DOWN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Each property given to setValue in the constructor must be added here. The nine
        // properties yield 2 × 2 × 21 × 2⁶ = 5,376 block states.
        builder.add(
                FORMED,
                BANK,
                BANK_LEVEL,
                NORTH,
                SOUTH,
                EAST,
                WEST,
                UP,
                DOWN
        );
    }

    /**
     * The block model is hidden while the structure is formed.
     */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        if (state.getValue(FORMED)) {
            return RenderShape.INVISIBLE;
        }

        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed controller gets its own block entity, which holds the energy storage and the
        // last readings the panels print.
        return new PelroLixControllerBlockEntity(pos, state);
    }

    @Nullable
    private static <E extends BlockEntity, A extends BlockEntity> BlockEntityTicker<A> createTickerHelper(
            BlockEntityType<A> type,
            BlockEntityType<E> checkedType,
            BlockEntityTicker<? super E> ticker
    ) {
        // Returns the ticker only when the requested type is the very type being checked, so the
        // cast to A holds; for any other type the caller gets null and nothing ticks.
        return checkedType == type ? (BlockEntityTicker<A>) ticker : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level,
            BlockState state,
            BlockEntityType<T> type
    ) {
        // No ticker is attached on the client, so serverTick never runs there.
        if (level.isClientSide()) {
            return null;
        }

        // The ticker is handed out only for the type held by SOLAR_TRACKER_CONTROLLER; the lambda
        // passes every tick argument on unchanged.
        return createTickerHelper(
                type,
                ModBlockEntities.SOLAR_TRACKER_CONTROLLER.get(),
                (tickLevel, tickPos, tickState, tickEntity) ->
                        PelroLixControllerBlockEntity.serverTick(
                                tickLevel,
                                tickPos,
                                tickState,
                                tickEntity
                        )
        );
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            BlockHitResult hitResult
    ) {
        // Work is done on the server only, and the pattern match also skips the click when no
        // controller entity is at pos.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof PelroLixControllerBlockEntity controller) {
            // The order matters: a formed array shows solar status, then a valid bank its status,
            // then nearby bank parts the build hint, and otherwise the generic incomplete message.
            if (state.getValue(FORMED)) {
                sendSolarStatusPanel(player, level, controller);
            } else if (controller.isEnergyBankValid()) {
                sendEnergyBankStatusPanel(player, controller);
            } else if (controller.hasEnergyBankPartsNearby(level)) {
                sendEnergyBankIncompletePanel(player);
            } else {
                // Fallback when neither structure is recognised: a header plus a red INCOMPLETE
                // line.
                player.displayClientMessage(
                        Component.literal("SunTrace — Tracking Solar Array")
                                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                        false
                );
                player.displayClientMessage(
                        Component.literal("Structure: INCOMPLETE")
                                .withStyle(ChatFormatting.RED),
                        false
                );
            }
        }

        // SUCCESS is returned on both sides and even when nothing was sent, so the click is always
        // consumed.
        return InteractionResult.SUCCESS;
    }

    /**
     * Prints seven lines to the player: header, stored against capacity, bank count and transfer
     * limit, average input, average output, net, and a final estimate.
     */
    private static void sendEnergyBankStatusPanel(Player player, PelroLixControllerBlockEntity controller) {
        // Stored and capacity are read as long, while the three averages are int and widen when
        // they are formatted or compared.
        long stored = controller.getEnergyBankStoredLong();
        long capacity = controller.getEnergyBankCapacityLong();

        int averageInput = controller.getAverageBankInput();
        int averageOutput = controller.getAverageBankOutput();
        int averageNet = controller.getAverageBankNet();

        player.displayClientMessage(
                Component.literal("SunTrace — Energy Bank")
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                false
        );

        player.displayClientMessage(
                Component.literal("Status: ONLINE")
                        .withStyle(ChatFormatting.GREEN),
                false
        );

        player.displayClientMessage(
                Component.literal("Stored: "
                                + formatEnergy(stored)
                                + " / "
                                + formatEnergy(capacity)
                                + " FE")
                        .withStyle(ChatFormatting.AQUA),
                false
        );

        player.displayClientMessage(
                Component.literal("Power Banks: "
                                + controller.getConnectedPowerBankCount()
                                + " / 128 connected"
                                + "  |  Max transfer: "
                                + formatEnergy(controller.getEnergyBankMaxTransfer())
                                + " FE/t")
                        .withStyle(ChatFormatting.GRAY),
                false
        );

        player.displayClientMessage(
                Component.literal("Avg input (10s): +"
                                + formatEnergy(averageInput)
                                + " FE/t")
                        .withStyle(ChatFormatting.AQUA),
                false
        );

        player.displayClientMessage(
                Component.literal("Avg output (10s): -"
                                + formatEnergy(averageOutput)
                                + " FE/t")
                        .withStyle(ChatFormatting.GOLD),
                false
        );

        // A plus sign is added for zero and for positive values, so zero prints as "+0"; negative
        // numbers carry their own minus from the formatter.
        player.displayClientMessage(
                Component.literal("Net: "
                                + (averageNet >= 0 ? "+" : "")
                                + formatEnergy(averageNet)
                                + " FE/t")
                        .withStyle(averageNet > 0
                                ? ChatFormatting.GREEN
                                : averageNet < 0
                                ? ChatFormatting.RED
                                : ChatFormatting.GRAY),
                false
        );

        String estimate;
        ChatFormatting estimateColor;

        // The first matching case wins. For example, with a capacity of 1,000,000, stored 400,000
        // and a net of +500, the branch for time to full gives 600,000 / 500 = 1,200 ticks, which
        // prints as "1m 00s".
        if (capacity <= 0L) {
            estimate = "Unavailable";
            estimateColor = ChatFormatting.RED;
        } else if (stored >= capacity) {
            estimate = "FULL";
            estimateColor = ChatFormatting.GREEN;
        } else if (stored <= 0L && averageNet < 0) {
            estimate = "EMPTY";
            estimateColor = ChatFormatting.RED;
        } else if (averageNet > 0) {
            estimate = "Time to full: "
                    + formatEnergyTime(capacity - stored, averageNet);
            estimateColor = ChatFormatting.GREEN;
        } else if (averageNet < 0) {
            // The net is negated so that formatEnergyTime receives a positive rate; with stored 0
            // and net 0 the chain falls through to Stable.
            estimate = "Time to empty: "
                    + formatEnergyTime(stored, -averageNet);
            estimateColor = ChatFormatting.YELLOW;
        } else {
            estimate = "Estimate: Stable";
            estimateColor = ChatFormatting.GRAY;
        }

        player.displayClientMessage(
                Component.literal(estimate)
                        .withStyle(estimateColor),
                false
        );
    }

    private static void sendEnergyBankIncompletePanel(Player player) {
        player.displayClientMessage(
                Component.literal("SunTrace — Energy Bank")
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                false
        );

        player.displayClientMessage(
                Component.literal("Structure: INCOMPLETE")
                        .withStyle(ChatFormatting.RED),
                false
        );

        player.displayClientMessage(
                Component.literal("Minimum: Bank - INPUT - Controller - OUTPUT - Bank")
                        .withStyle(ChatFormatting.GRAY),
                false
        );

        player.displayClientMessage(
                Component.literal("Right-click an Energy Port to toggle INPUT / OUTPUT.")
                        .withStyle(ChatFormatting.YELLOW),
                false
        );
    }

    /**
     * Prints the solar readings the block entity kept from its last tick, together with clock,
     * production state, buffer, sky access, weather, environment and time until the next sunset or
     * sunrise.
     */
    private static void sendSolarStatusPanel(
            Player player,
            Level level,
            PelroLixControllerBlockEntity controller
    ) {
        // floorMod keeps the time of day in 0–23999 even though getDayTime keeps counting across
        // days; 12000 and above is treated as night below.
        long dayTime = Math.floorMod(level.getDayTime(), 24000L);

        player.displayClientMessage(
                Component.literal("SunTrace — Tracking Solar Array")
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                false
        );

        // ONLINE depends only on the dimension multiplier, so it can show during the night or
        // without sky access.
        boolean dimensionEnabled = controller.getLastDimensionMultiplier() > 0.0D;

        player.displayClientMessage(
                Component.literal("Status: "
                                + (dimensionEnabled ? "ONLINE" : "NO USABLE SUN"))
                        .withStyle(dimensionEnabled
                                ? ChatFormatting.GREEN
                                : ChatFormatting.RED),
                false
        );

        player.displayClientMessage(
                Component.literal("Solar time: " + formatSolarClock(dayTime))
                        .withStyle(ChatFormatting.YELLOW),
                false
        );

        player.displayClientMessage(
                Component.literal("Generation: "
                                + controller.getLastGeneration()
                                + " / "
                                + controller.getEffectivePeakGeneration()
                                + " FE/t")
                        .withStyle(ChatFormatting.AQUA),
                false
        );

        String productionState;
        ChatFormatting productionColor;

        // Night is checked first, so it hides every other cause. After that, dimension comes
        // before sky access, then snow before thunder before other weather, so only the first
        // cause that applies is named.
        if (dayTime >= 12000L) {
            productionState = "NIGHT — waiting for sunrise";
            productionColor = ChatFormatting.LIGHT_PURPLE;
        } else if (controller.getLastDimensionMultiplier() <= 0.0D) {
            productionState = "NO USABLE SUN IN THIS DIMENSION";
            productionColor = ChatFormatting.RED;
        } else if (controller.getLastClearPanes() <= 0) {
            productionState = "NO SKY ACCESS";
            productionColor = ChatFormatting.RED;
        } else if (controller.getLastWeatherName().contains("SNOW")) {
            productionState = "HEAVILY REDUCED BY SNOW";
            productionColor = ChatFormatting.AQUA;
        } else if (controller.getLastWeatherName().contains("THUNDER")) {
            productionState = "HEAVILY REDUCED BY THUNDER";
            productionColor = ChatFormatting.YELLOW;
        } else if (controller.getLastWeatherFactor() < 1.0D) {
            productionState = "REDUCED BY WEATHER";
            productionColor = ChatFormatting.YELLOW;
        } else {
            productionState = "GENERATING";
            productionColor = ChatFormatting.GREEN;
        }

        player.displayClientMessage(
                Component.literal("Production state: " + productionState)
                        .withStyle(productionColor),
                false
        );

        player.displayClientMessage(
                Component.literal("Buffer: "
                                + controller.getEnergyStorage().getEnergyStored()
                                + " / "
                                + controller.getEnergyStorage().getMaxEnergyStored()
                                + " FE")
                        .withStyle(ChatFormatting.GRAY),
                false
        );

        int clearPanes = controller.getLastClearPanes();

        // Green only when every pane counted by TOTAL_PANES is clear, yellow for some, red for
        // none.
        player.displayClientMessage(
                Component.literal("Sky access: "
                                + clearPanes
                                + " / 55 panes")
                        .withStyle(clearPanes == PelroLixControllerBlockEntity.TOTAL_PANES
                                ? ChatFormatting.GREEN
                                : clearPanes > 0
                                ? ChatFormatting.YELLOW
                                : ChatFormatting.RED),
                false
        );

        player.displayClientMessage(
                Component.literal("Weather: "
                                + controller.getLastWeatherName()
                                + "  x"
                                + formatMultiplier(controller.getLastWeatherFactor()))
                        .withStyle(controller.getLastWeatherFactor() >= 1.0D
                                ? ChatFormatting.GREEN
                                : ChatFormatting.YELLOW),
                false
        );

        // Above 1 is coloured light purple, above 0 green, and 0 or below red.
        player.displayClientMessage(
                Component.literal("Environment: "
                                + controller.getLastEnvironmentName()
                                + "  x"
                                + formatMultiplier(controller.getLastDimensionMultiplier()))
                        .withStyle(controller.getLastDimensionMultiplier() > 1.0D
                                ? ChatFormatting.LIGHT_PURPLE
                                : controller.getLastDimensionMultiplier() > 0.0D
                                ? ChatFormatting.GREEN
                                : ChatFormatting.RED),
                false
        );

        // Example: at day time 3000 there are 9,000 ticks until sunset, which is 450 s and prints
        // "7m 30s"; at night the countdown runs to 24000, the next sunrise.
        if (dayTime < 12000L) {
            player.displayClientMessage(
                    Component.literal("Sunset in: " + formatDuration(12000L - dayTime))
                            .withStyle(ChatFormatting.GOLD),
                    false
            );
        } else {
            player.displayClientMessage(
                    Component.literal("Sunrise in: " + formatDuration(24000L - dayTime))
                            .withStyle(ChatFormatting.LIGHT_PURPLE),
                    false
            );
        }
    }

    private static String formatEnergy(long value) {
        // Uses the default locale's grouping separator, so 1234567 prints as "1,234,567" in an
        // English locale.
        return String.format("%,d", value);
    }

    /**
     * A rate of zero or below returns a dash, although both callers pass only positive rates.
     */
    private static String formatEnergyTime(long energyDelta, int netPerTick) {
        if (netPerTick <= 0) {
            return "—";
        }

        // Ticks are rounded up, so 1,001 FE at 500 FE/t takes 3 ticks. Math.max turns a negative
        // delta into zero, and seconds are then truncated at 20 ticks each.
        long ticks = Math.max(0L, (long) Math.ceil((double) energyDelta / netPerTick));
        long seconds = ticks / 20L;

        // Example: 200,000 s breaks down into 2 days, 27,200 s → 7 h, and 2,000 s left within the
        // hour → 33 min, printed as "2d 7h 33m".
        long days = seconds / 86400L;
        long hours = (seconds % 86400L) / 3600L;
        long minutes = (seconds % 3600L) / 60L;
        long secs = seconds % 60L;

        if (days > 0L) {
            return days + "d " + hours + "h " + minutes + "m";
        }

        if (hours > 0L) {
            return hours + "h " + minutes + "m " + secs + "s";
        }

        // Below one hour only minutes and zero-padded seconds are printed, and minutes are not
        // padded.
        return minutes + "m " + String.format("%02d", secs) + "s";
    }

    private static String formatMultiplier(double multiplier) {
        return String.format("%.2f", multiplier);
    }

    private static String formatSolarClock(long dayTime) {
        /*
         * Day time 0 is shown as 06:00; a full day of 24000 ticks
         * maps onto 1440 clock minutes.
         */
        long displayMinute = (dayTime + 6000L) % 24000L;
        // Examples: day time 0 gives 6000 → 360 min → "06:00", 12000 gives 18000 → "18:00", and
        // 18000 wraps to 0 → "00:00".
        long totalMinutes = (displayMinute * 1440L) / 24000L;
        long hours = totalMinutes / 60L;
        long minutes = totalMinutes % 60L;

        return String.format("%02d:%02d", hours, minutes);
    }

    private static String formatDuration(long ticks) {
        // Whole seconds at 20 ticks each, rounded down, so 19 ticks print "0m 00s"; Math.max keeps
        // a negative input from printing negative time.
        long totalSeconds = Math.max(0L, ticks / 20L);
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;

        return minutes + "m " + String.format("%02d", seconds) + "s";
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Runs only when the block is replaced by a different block, not when its own state
        // changes, such as FORMED or BANK_LEVEL; otherwise each visual update would clear the
        // bank.
        if (!state.is(newState.getBlock()) && !level.isClientSide()) {
            // Called before super.onRemove, which removes the block entity at pos. The ports of an
            // energy bank lose their bank flags with the controller.
            PelroLixControllerBlockEntity.setArrayVisualState(level, pos, false);
            if (level.getBlockEntity(pos) instanceof PelroLixControllerBlockEntity controller) {
                controller.clearEnergyBank(level);
            }

            // The capability caches below the controller and on its four horizontal sides are
            // invalidated, so lookups there are rebuilt without this controller.
            level.invalidateCapabilities(pos.below());

            for (Direction direction : Direction.Plane.HORIZONTAL) {
                level.invalidateCapabilities(pos.relative(direction));
            }
        }

        // The parent call runs last, because the cleanup above still needs the block entity.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
