// Stand-in for Minecraft 1.21.1's Registry (host side, not the game's code): entries by id, in
// registration order.
package net.minecraft.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

    /**
     * The game registers through static Registry.register on an interface; here it is an instance
     * method.
     */
    public synchronized T register(ResourceLocation id, T value) {
        if (entries.putIfAbsent(id, value) != null) {
            throw new IllegalStateException("Duplicate registration " + id);
        }
        return value;
    }

    public synchronized T get(ResourceLocation id) {
        return entries.get(id);
    }

    public synchronized boolean containsKey(ResourceLocation id) {
        return entries.containsKey(id);
    }

    public synchronized Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(entries.keySet());
    }
}
