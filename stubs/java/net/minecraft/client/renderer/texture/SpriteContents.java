// Stand-in for Minecraft 26.2's SpriteContents, not the game's code: written from SymeDor's calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** The name of a sprite's image, e.g. minecraft:block/torch (file textures/block/torch.png). */
public record SpriteContents(Identifier name) {
}
