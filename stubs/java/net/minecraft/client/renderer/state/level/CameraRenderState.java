// Stand-in for Minecraft 26.2's CameraRenderState, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** The camera as the level render sees it this frame. */
public class CameraRenderState {
    public Vec3 pos = new Vec3(0.0D, 0.0D, 0.0D);
    public Quaternionf orientation = new Quaternionf();
    public Matrix4f projectionMatrix = new Matrix4f();
    public Matrix4f viewRotationMatrix = new Matrix4f();
    public float depthFar;
    public FogType fogType = FogType.NONE;
    public FogData fogData = new FogData();

    @Override
    public String toString() {
        return "pos=" + this.pos + " orientation=" + this.orientation + " depthFar=" + this.depthFar
                + " fogType=" + this.fogType + " fog " + this.fogData;
    }
}
