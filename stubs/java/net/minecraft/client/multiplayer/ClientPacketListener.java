// Stand-in for Minecraft 26.2's ClientPacketListener, not the game's code: written from SymeDor's calls.
package net.minecraft.client.multiplayer;

/** The client's connection to a world; here it only names the level it serves. */
public class ClientPacketListener {
    private final ClientLevel level;

    public ClientPacketListener(ClientLevel level) {
        this.level = level;
    }

    public ClientLevel getLevel() {
        return level;
    }
}
