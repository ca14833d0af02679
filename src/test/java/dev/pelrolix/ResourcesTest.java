/*
 * Checks that each "suntrace" block and item has a name in the English lang file, a model reached
 * through its blockstate or its item model path, and the texture that model names. Resources are
 * read from the classpath, and a missing one fails through assertNotNull with its path.
 */
package dev.pelrolix;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class ResourcesTest {
    private static InputStream open(String path) {
        InputStream stream = ResourcesTest.class.getResourceAsStream(path);
        assertNotNull(stream, path);
        return stream;
    }

    private static JsonObject json(String path) {
        return JsonParser.parseReader(new InputStreamReader(open(path), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * "suntrace:block/x" is found at assets/suntrace/{folder}/block/x{ending}.
     */
    private static String asset(String id, String folder, String ending) {
        ResourceLocation location = ResourceLocation.parse(id);
        return "/assets/" + location.getNamespace() + "/" + folder + "/" + location.getPath() + ending;
    }

    @Test
    void everyRegisteredBlockAndItemHasItsNameStateModelAndTexture() {
        TestWorld.overworld();
        assertNotNull(open("/META-INF/neoforge.mods.toml"));
        JsonObject lang = json("/assets/suntrace/lang/en_us.json");
        assertTrue(lang.has("itemGroup.suntrace"));
        for (Registry<?> registry : new Registry<?>[] {BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM}) {
            for (ResourceLocation id : registry.keySet()) {
                if (!id.getNamespace().equals("suntrace")) {
                    continue;
                }
                // Items are also looked up under "block.suntrace.", so each registered item needs
                // a lang key in that form.
                assertTrue(lang.has("block.suntrace." + id.getPath()), id.toString());
                // An item's model is models/item/<path>.json, while a block's model comes from the
                // "" variant in its blockstate file.
                String model = registry == BuiltInRegistries.ITEM
                        ? asset("suntrace:item/" + id.getPath(), "models", ".json")
                        : asset(json("/assets/suntrace/blockstates/" + id.getPath() + ".json").getAsJsonObject("variants")
                                .getAsJsonObject("").get("model").getAsString(), "models", ".json");
                JsonObject parsed = json(model);
                // Follows the parent chain while it stays in the suntrace namespace. Each model on
                // the way must name a parent, and the loop stops at the first model whose parent
                // lies outside.
                while (parsed.get("parent").getAsString().startsWith("suntrace:")) {
                    parsed = json(asset(parsed.get("parent").getAsString(), "models", ".json"));
                }
                // That last suntrace model must name an "all" texture, and the png for it must
                // exist.
                open(asset(parsed.getAsJsonObject("textures").get("all").getAsString(), "textures", ".png"));
            }
        }
    }
}
