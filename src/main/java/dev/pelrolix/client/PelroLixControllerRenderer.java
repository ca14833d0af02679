/*
 * Draws the assembled tracker from plain block models placed around the controller, and only while
 * the controller's state carries FORMED set to true. A base, four mast segments and a motor are
 * stacked straight up from the controller's cell. A saddle and a panel array are then drawn inside
 * one extra pose that pivots at height 6 and tilts about the Z axis by an angle taken from the
 * level's day time. Each part is lit from one of three sampled world positions, and the render box
 * and view distance are sized for the whole tall structure.
 */
package dev.pelrolix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.pelrolix.block.PelroLixControllerBlock;
import dev.pelrolix.blockentity.PelroLixControllerBlockEntity;
import dev.pelrolix.registry.ModBlocks;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class PelroLixControllerRenderer implements BlockEntityRenderer<PelroLixControllerBlockEntity> {

    /**
     * Taken once from the provider context; renderAt draws every part through it.
     */
    private final BlockRenderDispatcher blockRenderer;

    public PelroLixControllerRenderer(BlockEntityRendererProvider.Context context) {
        this.blockRenderer = context.getBlockRenderDispatcher();
    }

    @Override
    public void render(PelroLixControllerBlockEntity controller, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Day time and light both come from the level, so there is nothing to draw without one.
        if (controller.getLevel() == null) {
            return;
        }

        BlockState state = controller.getBlockState();
        // The hasProperty test guards getValue, which throws for a state lacking the property.
        if (!state.hasProperty(PelroLixControllerBlock.FORMED) || !state.getValue(PelroLixControllerBlock.FORMED)) {
            return;
        }

        // Sweep from -70 to 70 degrees during the day, then back during the night.
        double time = ((double) controller.getLevel().getDayTime() + partialTicks) % 24000.0;
        float tiltDegrees;
        // Example: time 3000 gives progress 0.25 and tilt -35; time 12000 stays in this branch at
        // 70; time 18000 gives tilt 0; near 24000 the tilt returns to -70, matching time 0, so the
        // cycle has no jump.
        if (time <= 12000.0) {
            float progress = (float) (time / 12000.0);
            tiltDegrees = -70.0F + 140.0F * progress;
        } else {
            float progress = (float) ((time - 12000.0) / 12000.0);
            tiltDegrees = 70.0F - 140.0F * progress;
        }

        // Light is sampled near the parts instead of using the packedLight argument: north of the
        // controller for the base, three above that for mast and motor, seven above the controller
        // for the panels.
        int baseLight = LevelRenderer.getLightColor(controller.getLevel(), controller.getBlockPos().relative(Direction.NORTH));
        int armLight = LevelRenderer.getLightColor(controller.getLevel(), controller.getBlockPos().relative(Direction.NORTH).above(3));
        int panelLight = LevelRenderer.getLightColor(controller.getLevel(), controller.getBlockPos().above(7));

        renderAt(ModBlocks.FORMED_BASE.get().defaultBlockState(), poseStack, bufferSource, packedOverlay, baseLight, 0.0D, 0.0D, 0.0D);
        for (int y = 1; y <= 4; y++) {
            renderAt(ModBlocks.FORMED_MAST.get().defaultBlockState(), poseStack, bufferSource, packedOverlay, armLight, 0.0D, y, 0.0D);
        }
        renderAt(ModBlocks.FORMED_MOTOR.get().defaultBlockState(), poseStack, bufferSource, packedOverlay, armLight, 0.0D, 5.0D, 0.0D);

        // This push and the pop below confine the tilt to the saddle and panels.
        poseStack.pushPose();
        // Moving to the block centre at height 6 makes the rotation pivot on the array's middle
        // line, not a block corner.
        poseStack.translate(0.5D, 6.0D, 0.5D);
        poseStack.mulPose(Axis.ZP.rotationDegrees(tiltDegrees));

        // The -0.5 offsets re-centre the one-block model on the pivot, and -0.92 puts it almost
        // wholly below it.
        renderAt(ModBlocks.FORMED_ROTATING_SADDLE.get().defaultBlockState(), poseStack, bufferSource, packedOverlay, armLight, -0.5D, -0.92D, -0.5D);

        // Rows with |z| of 2 or 3 hold 7 panels and the three middle rows hold 9, so 4×7 + 3×9 =
        // 55 panels; -0.5 centres each on its grid point and 0.08 lifts the layer just above the
        // pivot.
        for (int z = -3; z <= 3; z++) {
            int span = Math.abs(z) >= 2 ? 3 : 4;
            for (int x = -span; x <= span; x++) {
                renderAt(ModBlocks.FORMED_PANEL.get().defaultBlockState(), poseStack, bufferSource, packedOverlay, panelLight, x - 0.5D, 0.08D, z - 0.5D);
            }
        }

        poseStack.popPose();
    }

    /**
     * Push, translate, draw, pop, so offsets never add up between calls; inside the tilted pose
     * they run along the tilted axes.
     */
    private void renderAt(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource, int packedOverlay, int packedLight, double x, double y, double z) {
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        this.blockRenderer.renderSingleBlock(state, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(PelroLixControllerBlockEntity controller) {
        // The one-block box is grown by 7 in x and z and 11 in y on each side, giving 15 by 23 by
        // 15 blocks.
        return new AABB(controller.getBlockPos()).inflate(7.0D, 11.0D, 7.0D);
    }

    @Override
    public int getViewDistance() {
        return 128;
    }
}
