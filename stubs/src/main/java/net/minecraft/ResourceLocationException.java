// Stand-in for Minecraft 1.21.1's ResourceLocationException (host side, not the game's code).
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
