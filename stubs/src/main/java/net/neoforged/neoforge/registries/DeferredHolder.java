// Stand-in for NeoForge 21.1's DeferredHolder (host side, not the mod loader's code): the entry of
// a deferred registration, there once its registry's RegisterEvent has run.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public ResourceLocation getId() {
        return key.location();
    }

    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Registry entry not present: " + key);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    void bind(R entry) {
        this.value = (T) entry;
    }
}
