// Stand-in for Minecraft 26.2's ClientPacketListener, not the game's code: written from SymeDor's calls.
package net.minecraft.client.multiplayer;

/** The client's connection to a world. */
public class ClientPacketListener {
    public ClientPacketListener(ClientLevel level) {
    }
}
