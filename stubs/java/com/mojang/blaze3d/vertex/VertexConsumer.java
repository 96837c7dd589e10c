// Stand-in for Minecraft 26.2's VertexConsumer, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    /** Starts a vertex at the position moved by the pose's matrix. */
    VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

    /** Sets the colour of the vertex just added, channels 0..1. */
    VertexConsumer setColor(float red, float green, float blue, float alpha);
}
