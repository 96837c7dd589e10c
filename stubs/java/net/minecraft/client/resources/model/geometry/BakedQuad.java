// Stand-in for Minecraft 26.2's BakedQuad, not the game's code: written from SymeDor's calls.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/**
 * One four-cornered face of a block model, corners in block-local coordinates. direction is the
 * face it is culled with, or null for quads not tied to a face.
 */
public final class BakedQuad {
    private final Vec3[] positions;
    private final Direction direction;
    private final MaterialInfo materialInfo;

    public BakedQuad(Vec3[] positions, Direction direction, MaterialInfo materialInfo) {
        this.positions = positions.clone();
        this.direction = direction;
        this.materialInfo = materialInfo;
    }

    public Vec3 position(int corner) {
        return positions[corner];
    }

    public Direction direction() {
        return direction;
    }

    public MaterialInfo materialInfo() {
        return materialInfo;
    }

    /** What the quad draws: its sprite, tint slot (-1 for none) and whether it is shaded. */
    public static final class MaterialInfo {
        private final TextureAtlasSprite sprite;
        private final int tintIndex;
        private final boolean shade;

        public MaterialInfo(TextureAtlasSprite sprite, int tintIndex, boolean shade) {
            this.sprite = sprite;
            this.tintIndex = tintIndex;
            this.shade = shade;
        }

        public TextureAtlasSprite sprite() {
            return sprite;
        }

        public int tintIndex() {
            return tintIndex;
        }

        public boolean isTinted() {
            return tintIndex != -1;
        }

        /** Whether the quad takes directional face shading. */
        public boolean shade() {
            return shade;
        }
    }
}
