// Stand-in for Minecraft 1.21.1's Player (host side, not the game's code): a named player that
// keeps the messages it is shown, in order.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

public class Player {
    private final String name;
    private final List<Component> messages = new ArrayList<>();

    public Player(String name) {
        this.name = name;
    }

    public void displayClientMessage(Component message, boolean overlay) {
        messages.add(message);
    }

    public List<Component> getMessages() {
        return Collections.unmodifiableList(messages);
    }

    @Override
    public String toString() {
        return "Player[" + name + "]";
    }
}
