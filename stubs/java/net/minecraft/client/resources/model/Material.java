// Stand-in for Minecraft 26.2's baked sprite material, not the game's code: written from SymeDor's calls.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** The sprite a model or item draws with. */
public record Material(TextureAtlasSprite sprite) {
}
