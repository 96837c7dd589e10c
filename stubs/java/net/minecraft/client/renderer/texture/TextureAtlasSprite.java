// Stand-in for Minecraft 26.2's TextureAtlasSprite, not the game's code: written from SymeDor's calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** A named sprite; its pixels are read from the resource manager when needed. */
public class TextureAtlasSprite {
    private final SpriteContents contents;

    public TextureAtlasSprite(Identifier name) {
        this.contents = new SpriteContents(name);
    }

    public SpriteContents contents() {
        return contents;
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite{" + contents.name() + "}";
    }
}
