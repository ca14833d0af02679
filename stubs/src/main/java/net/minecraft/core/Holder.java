// Stand-in for Minecraft 1.21.1's Holder (host side, not the game's code): a direct holder.
package net.minecraft.core;

@FunctionalInterface
public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }
}
