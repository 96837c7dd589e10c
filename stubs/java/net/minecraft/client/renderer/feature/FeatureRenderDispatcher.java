// Stand-in for Minecraft 26.2's FeatureRenderDispatcher, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;

/**
 * Holds what was submitted this frame and, in renderAllFeatures(), runs it: custom geometry is
 * written into a BufferBuilder and kept in CUSTOM_GEOMETRY, shape outlines in SHAPE_OUTLINES.
 * Both lists grow until clearRecords().
 */
public class FeatureRenderDispatcher implements SubmitNodeCollector {
    public static final List<CustomGeometry> CUSTOM_GEOMETRY = new ArrayList<>();
    public static final List<ShapeOutline> SHAPE_OUTLINES = new ArrayList<>();

    private final List<Runnable> pending = new ArrayList<>();

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        PoseStack.Pose pose = poseStack.last().copy();
        this.pending.add(() -> {
            BufferBuilder builder = new BufferBuilder(renderType.format());
            renderer.render(pose, builder);
            CUSTOM_GEOMETRY.add(new CustomGeometry(renderType, List.copyOf(builder.vertices())));
        });
    }

    @Override
    public void submitShapeOutline(PoseStack poseStack, VoxelShape shape, RenderType renderType, int color,
            float lineWidth, boolean seeThrough) {
        Vector3f offset = poseStack.last().pose().getTranslation(new Vector3f());
        this.pending.add(() -> {
            // Each outline edge becomes one line of two vertices.
            int[] edges = new int[1];
            shape.forAllEdges((x1, y1, z1, x2, y2, z2) -> edges[0]++);
            SHAPE_OUTLINES.add(new ShapeOutline(renderType, shape, offset, color, lineWidth, seeThrough, edges[0]));
        });
    }

    /** Draws everything submitted since the last call, in submit order. */
    public void renderAllFeatures() {
        List<Runnable> work = List.copyOf(this.pending);
        this.pending.clear();
        work.forEach(Runnable::run);
    }

    public static void clearRecords() {
        CUSTOM_GEOMETRY.clear();
        SHAPE_OUTLINES.clear();
    }

    public record CustomGeometry(RenderType renderType, List<BufferBuilder.Vertex> vertices) {
        @Override
        public String toString() {
            float minAlpha = 1.0F;
            float maxAlpha = 0.0F;
            for (BufferBuilder.Vertex vertex : this.vertices) {
                minAlpha = Math.min(minAlpha, vertex.alpha());
                maxAlpha = Math.max(maxAlpha, vertex.alpha());
            }
            String first = this.vertices.isEmpty() ? "-" : String.format("%08X", this.vertices.getFirst().argb());
            return String.format("geometry %s: %d vertices, first colour %s, alpha %.3f..%.3f",
                    this.renderType, this.vertices.size(), first, this.vertices.isEmpty() ? 0.0F : minAlpha, maxAlpha);
        }
    }

    /** offset is the pose's translation when the outline was submitted; each edge is drawn as one line. */
    public record ShapeOutline(RenderType renderType, VoxelShape shape, Vector3f offset, int color, float lineWidth,
            boolean seeThrough, int edgeCount) {
        public int vertexCount() {
            return this.edgeCount * 2;
        }

        @Override
        public String toString() {
            return String.format("outline %s at (%.2f, %.2f, %.2f): %d vertices, colour %08X width %.2f seeThrough %b",
                    this.renderType, this.offset.x, this.offset.y, this.offset.z, vertexCount(), this.color,
                    this.lineWidth, this.seeThrough);
        }
    }
}
