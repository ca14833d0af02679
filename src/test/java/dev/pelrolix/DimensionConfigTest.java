/*
 * Tests the dimension config. When no file exists, load writes one that holds only comment lines.
 * Each "id=value" line that passes the checks then sets a per-dimension multiplier, and a line
 * that fails them leaves the name-based default. Every test starts by deleting the file and
 * loading again, so entries written by an earlier test never carry over.
 */
package dev.pelrolix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.pelrolix.config.SunTraceDimensionConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DimensionConfigTest {
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("suntrace-dimensions.cfg");

    /**
     * Builds a Level stub from the dimension key and a ceiling flag, because the profile depends
     * on both.
     */
    private static SunTraceDimensionConfig.DimensionProfile profile(ResourceKey<Level> dimension, boolean hasCeiling) {
        return SunTraceDimensionConfig.getProfile(new Level(dimension, new DimensionType(hasCeiling), false));
    }

    private static double multiplier(String id, boolean hasCeiling) {
        return profile(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id)), hasCeiling).multiplier();
    }

    @BeforeEach
    void loadWithNoFile() throws IOException {
        Files.deleteIfExists(FILE);
        SunTraceDimensionConfig.load();
    }

    @Test
    void missingFileIsWrittenAndValidExactLinesOverride() throws IOException {
        // A freshly written file holds comment lines only, so it sets no overrides.
        assertTrue(Files.readAllLines(FILE).stream().allMatch(line -> line.startsWith("#")));
        // Spaces around "=" are accepted, and 10 is still kept. The other lines either break the
        // "namespace:path=value" form or give a value that is negative, above 10 or not a number,
        // and each of these is skipped.
        Files.write(FILE, List.of("test:exact = 2.5", "test:edge=10", "test:no_separator", "Bad Id:x=2", "=3", "test:empty=",
                "test:high=10.5", "test:negative=-1", "test:word=abc", "test:nan=NaN"));
        SunTraceDimensionConfig.load();

        // A value read from the file marks the profile as a configured override.
        assertTrue(profile(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("test:exact")), false).configuredOverride());
        assertEquals(2.5, multiplier("test:exact", false));
        assertEquals(10.0, multiplier("test:edge", false));
        // Each skipped line falls back to 1.0, the default for a dimension whose name matches no
        // rule.
        for (String skipped : List.of("test:no_separator", "test:empty", "test:high", "test:negative", "test:word", "test:nan")) {
            assertEquals(1.0, multiplier(skipped, false), skipped);
        }
    }

    @Test
    void defaultsFollowTheDimensionsName() {
        // Defaults come from the key and the ceiling flag. The nether and the end give no sun and
        // the overworld gives 1.0. Space-like names give 1.5 without a ceiling, moon names give
        // 1.1 with one, and an unknown dimension with a ceiling gives 0.
        assertEquals(0.0, profile(Level.NETHER, true).multiplier());
        assertEquals(0.0, profile(Level.END, false).multiplier());
        assertEquals(1.0, profile(Level.OVERWORLD, false).multiplier());
        for (String space : List.of("galaxy:space_station", "any:orbit_two", "spacemod:moon", "any:vacuum")) {
            assertEquals(1.5, multiplier(space, false), space);
        }
        for (String moon : List.of("any:moon", "any:red_moon", "any:moon_surface_north")) {
            assertEquals(1.1, multiplier(moon, true), moon);
        }
        assertEquals(0.0, multiplier("any:caves", true));
        assertEquals(1.0, multiplier("any:plains", false));
    }
}
