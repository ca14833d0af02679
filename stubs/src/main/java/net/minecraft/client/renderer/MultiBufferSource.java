// Stand-in for Minecraft 1.21.1's MultiBufferSource (host side, not the game's code): the stand-in
// draws nothing itself, so the source hands out no buffers.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
