// Stand-in for Minecraft 26.2's SubmitNodeCollector, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Takes geometry to draw later in the frame; the pose is taken as it is at submit time. */
public interface SubmitNodeCollector {
    void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer);

    /** color is 0xAARRGGBB; seeThrough draws the lines over blocks in front of them. */
    void submitShapeOutline(PoseStack poseStack, VoxelShape shape, RenderType renderType, int color, float lineWidth,
            boolean seeThrough);

    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
