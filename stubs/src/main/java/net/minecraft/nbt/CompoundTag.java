// Stand-in for Minecraft 1.21.1's CompoundTag (host side, not the game's code): named int tags.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Integer> ints = new HashMap<>();

    public void putInt(String key, int value) {
        ints.put(key, value);
    }

    /**
     * 0 when the key is missing, as in the game.
     */
    public int getInt(String key) {
        return ints.getOrDefault(key, 0);
    }
}
