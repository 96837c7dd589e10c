// Stand-in for Minecraft's SoundManager, not the game's code: written from SymeDor's calls.
// Nothing is played.
package net.minecraft.client.sounds;

public class SoundManager {
    public void play(String soundId) {
    }
}
