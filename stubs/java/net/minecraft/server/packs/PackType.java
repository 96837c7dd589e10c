// Stand-in for Minecraft 26.2's PackType, not the game's code: written from SymeDor's calls.
package net.minecraft.server.packs;

/** Client assets (assets/). */
public enum PackType {
    CLIENT_RESOURCES
}
