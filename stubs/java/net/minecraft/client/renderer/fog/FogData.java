// Stand-in for Minecraft 26.2's FogData, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package net.minecraft.client.renderer.fog;

import org.joml.Vector4f;

/** Fog colour (rgba, 0..1) and the distances where environmental fog starts and ends. */
public class FogData {
    public Vector4f color = new Vector4f(0.0F, 0.0F, 0.0F, 1.0F);
    public float environmentalStart;
    public float environmentalEnd;

    @Override
    public String toString() {
        return String.format("color=(%.3f, %.3f, %.3f, %.3f) start=%.2f end=%.2f",
                this.color.x, this.color.y, this.color.z, this.color.w, this.environmentalStart, this.environmentalEnd);
    }
}
