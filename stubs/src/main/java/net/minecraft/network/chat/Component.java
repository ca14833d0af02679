// Stand-in for Minecraft 1.21.1's Component (host side, not the game's code): a text with its
// formattings. The stand-in has no language files, so a translatable text reads as its key.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.ChatFormatting;

public final class Component {
    private final String text;
    private final List<ChatFormatting> formattings = new ArrayList<>();

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public static Component translatable(String key) {
        return new Component(key);
    }

    public Component withStyle(ChatFormatting... formats) {
        Collections.addAll(formattings, formats);
        return this;
    }

    public String getString() {
        return text;
    }

    public List<ChatFormatting> getFormattings() {
        return Collections.unmodifiableList(formattings);
    }

    @Override
    public String toString() {
        return text + " " + formattings;
    }
}
