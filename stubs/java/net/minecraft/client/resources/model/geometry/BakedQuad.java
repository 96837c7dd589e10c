// Stand-in for Minecraft 26.2's BakedQuad, not the game's code: written from SymeDor's calls.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** One four-cornered face of a block model; only its material is read. */
public final class BakedQuad {
    private final MaterialInfo materialInfo;

    public BakedQuad(MaterialInfo materialInfo) {
        this.materialInfo = materialInfo;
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
