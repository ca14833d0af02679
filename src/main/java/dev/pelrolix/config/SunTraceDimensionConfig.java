/*
 * Gives each dimension a sunlight multiplier profile. Exact overrides are read from a text file in
 * the config directory into a static map on first use, writing a comment-only template when the
 * file is absent; a later load call rereads and replaces them. getProfile tries, in order, an
 * exact override, the vanilla Nether and End, keywords anywhere in the id, moon-like paths,
 * dimension types with a ceiling, and finally the 1.0 surface default, so the first matching rule
 * decides.
 */
package dev.pelrolix.config;

import dev.pelrolix.PelroLix;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.FMLPaths;

public final class SunTraceDimensionConfig {
    private static final Path CONFIG_FILE = FMLPaths.CONFIGDIR.get().resolve("suntrace-dimensions.cfg");
    /**
     * Keyed by the trimmed text before the '='; lookups use the id's namespace:path string, so
     * only entries written in that full form can match.
     */
    private static final Map<String, Double> OVERRIDES = new HashMap<>();
    /**
     * Set on success and on I/O failure alike, so a failing file is not retried on every
     * getProfile call.
     */
    private static boolean loaded = false;

    private SunTraceDimensionConfig() {
    }

    public static synchronized void load() {
        // Cleared first so a reload drops entries no longer in the file; if reading fails the map
        // stays empty and only the automatic rules apply.
        OVERRIDES.clear();
        try {
            if (!Files.exists(CONFIG_FILE)) {
                createDefaultFile();
            }
            List<String> lines = Files.readAllLines(CONFIG_FILE);
            for (String rawLine : lines) {
                String line = rawLine.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // Splitting at the last '=' rejects a line with no '=' (-1), one starting with '='
                // (0), or one ending with it, such as "minecraft:overworld=".
                int separator = line.lastIndexOf('=');
                if (separator <= 0 || separator >= line.length() - 1) {
                    PelroLix.LOGGER.warn("Ignoring invalid SunTrace dimension config line: {}", rawLine);
                    continue;
                }
                String dimensionId = line.substring(0, separator).trim();
                String value = line.substring(separator + 1).trim();
                try {
                    // Parsed only to validate the id: invalid characters throw into the catch
                    // below and the line is skipped, while the stored key stays the raw text.
                    ResourceLocation.parse(dimensionId);
                    double multiplier = Double.parseDouble(value);
                    // Both bounds are inclusive, so 0.0 and 10.0 are accepted. NaN is within neither
                    // bound, so it is rejected as well.
                    if (!(multiplier >= 0.0 && multiplier <= 10.0)) {
                        PelroLix.LOGGER.warn("Ignoring SunTrace dimension multiplier {}={} because it is outside 0.0 - 10.0", dimensionId, value);
                        continue;
                    }
                    // A later valid line for the same id replaces an earlier one.
                    OVERRIDES.put(dimensionId, multiplier);
                } catch (Exception ex) {
                    PelroLix.LOGGER.warn("Ignoring invalid SunTrace dimension multiplier {}={}", dimensionId, value);
                }
            }
            loaded = true;
            PelroLix.LOGGER.info("Loaded {} custom SunTrace dimension multiplier(s) from {}", OVERRIDES.size(), CONFIG_FILE);
        } catch (IOException ex) {
            loaded = true;
            PelroLix.LOGGER.error("Could not load SunTrace dimension config {}", CONFIG_FILE, ex);
        }
    }

    private static void createDefaultFile() throws IOException {
        // Creates the config directory if needed; the template holds only comment lines, so a
        // fresh file yields zero overrides.
        Files.createDirectories(CONFIG_FILE.getParent());
        String text = """
                # SunTrace dimension multipliers
                # Format: namespace:dimension=multiplier
                #
                # Built-in automatic defaults when no exact entry exists:
                #   normal surface dimension = 1.00
                #   ids containing space/orbit/station/vacuum = 1.50
                #   Moon surface ids such as moon or *_moon = 1.10
                #   minecraft:the_nether = 0.00
                #   minecraft:the_end = 0.00
                #   other ceiling/underground dimensions = 0.00
                #
                # Exact entries override automatic detection.
                # Example format: namespace:dimension=1.25
                """;
        Files.writeString(CONFIG_FILE, text);
    }

    public static DimensionProfile getProfile(Level level) {
        // Loads lazily on the first lookup.
        if (!loaded) {
            load();
        }
        ResourceLocation location = level.dimension().location();
        String id = location.toString();
        // Checked first, so a configured value wins over every automatic rule, the Nether and End
        // included.
        Double override = OVERRIDES.get(id);
        if (override != null) {
            return new DimensionProfile("CONFIGURED " + id, override, true);
        }

        if (level.dimension() == Level.NETHER) {
            return new DimensionProfile("NETHER", 0.0D, false);
        }
        if (level.dimension() == Level.END) {
            return new DimensionProfile("END", 0.0D, false);
        }

        // The namespace is searched too, so any id whose namespace holds a keyword gives 1.50;
        // this runs before the moon test, so "mymod:space_moon" is VACUUM / SPACE, not MOON.
        String searchable = (location.getNamespace() + ":" + location.getPath()).toLowerCase(Locale.ROOT);
        if (searchable.contains("space") || searchable.contains("orbit") || searchable.contains("station") || searchable.contains("vacuum")) {
            return new DimensionProfile("VACUUM / SPACE", 1.50D, false);
        }
        String path = location.getPath().toLowerCase(Locale.ROOT);
        // Only the path is tested: "moon", "lunar_moon" and "moon_surface_2" match, "moonbase"
        // does not.
        if (path.equals("moon") || path.endsWith("_moon") || path.contains("moon_surface")) {
            return new DimensionProfile("MOON", 1.10D, false);
        }
        // Reached only by ids that matched no earlier rule, so a ceilinged dimension with an
        // ordinary name gives 0.
        if (level.dimensionType().hasCeiling()) {
            return new DimensionProfile("UNDERGROUND / CEILING", 0.0D, false);
        }
        return new DimensionProfile("SURFACE", 1.0D, false);
    }

    /**
     * configuredOverride is true only for profiles built from a config entry.
     */
    public record DimensionProfile(String label, double multiplier, boolean configuredOverride) {
    }
}
