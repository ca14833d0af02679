// Stand-in for Minecraft 1.21.1's BlockRenderDispatcher (host side, not a renderer): it records
// each block it is asked to draw, with a copy of the pose it would be drawn in.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Matrix4f;

public class BlockRenderDispatcher {
    private final List<Rendered> rendered = new ArrayList<>();

    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        rendered.add(new Rendered(state, new Matrix4f(poseStack.last().pose()), packedLight, packedOverlay));
    }

    public List<Rendered> getRendered() {
        return rendered;
    }

    public record Rendered(BlockState state, Matrix4f pose, int light, int overlay) {
    }
}
