// Stand-in for Minecraft 26.2's BufferBuilder, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

/** Collects the vertices written to it, positions already moved by their pose. */
public class BufferBuilder implements VertexConsumer {
    private final VertexFormat format;
    private final List<Vertex> vertices = new ArrayList<>();

    public BufferBuilder(VertexFormat format) {
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f position = pose.pose().transformPosition(x, y, z, new Vector3f());
        this.vertices.add(new Vertex(position.x, position.y, position.z, 1.0F, 1.0F, 1.0F, 1.0F));
        return this;
    }

    @Override
    public VertexConsumer setColor(float red, float green, float blue, float alpha) {
        if (!this.format.contains("Color")) {
            throw new IllegalStateException("Format " + this.format.name() + " has no colour");
        }
        if (this.vertices.isEmpty()) {
            throw new IllegalStateException("setColor before addVertex");
        }
        Vertex last = this.vertices.removeLast();
        this.vertices.add(new Vertex(last.x(), last.y(), last.z(), red, green, blue, alpha));
        return this;
    }

    public List<Vertex> vertices() {
        return this.vertices;
    }

    public record Vertex(float x, float y, float z, float red, float green, float blue, float alpha) {
        /** The colour packed as 0xAARRGGBB. */
        public int argb() {
            return channel(this.alpha) << 24 | channel(this.red) << 16 | channel(this.green) << 8 | channel(this.blue);
        }

        private static int channel(float value) {
            return Math.round(Math.max(0.0F, Math.min(1.0F, value)) * 255.0F);
        }
    }
}
