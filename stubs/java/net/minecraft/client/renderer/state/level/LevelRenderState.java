// Stand-in for Minecraft 26.2's LevelRenderState, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package net.minecraft.client.renderer.state.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/** What one frame's level render reads, filled from the world before the extraction event. */
public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
    public final SkyRenderState skyRenderState = new SkyRenderState();
    public int cloudColor;
    public float cloudHeight;
    public long gameTime;
    /** Entities drawn with an outline, with the colour they asked for. */
    public final List<OutlinedEntity> outlinedEntities = new ArrayList<>();
    /** Every quad meshed this frame, with the shade flag its material gave. */
    public final List<ChunkQuad> chunkQuads = new ArrayList<>();

    public long shadedQuadCount() {
        return this.chunkQuads.stream().filter(ChunkQuad::shade).count();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("sky: ").append(this.skyRenderState)
                .append(String.format("%ncloudColor=%08X cloudHeight=%.2f gameTime=%d", this.cloudColor, this.cloudHeight, this.gameTime))
                .append("\ncamera: ").append(this.cameraRenderState)
                .append("\nprojection:\n").append(this.cameraRenderState.projectionMatrix)
                .append("viewRotation:\n").append(this.cameraRenderState.viewRotationMatrix);
        this.outlinedEntities.forEach(outlined -> text.append("\n").append(outlined));
        text.append("\nchunk quads: ").append(this.chunkQuads.size()).append(" (").append(shadedQuadCount()).append(" shaded)");
        return text.toString();
    }

    public record OutlinedEntity(Entity entity, int outlineColor) {
        @Override
        public String toString() {
            return String.format("glowing %s outline=%06X", this.entity, this.outlineColor);
        }
    }

    /** direction is null for quads not tied to a face. */
    public record ChunkQuad(BlockPos pos, BlockState state, Direction direction, boolean shade) {
    }
}
