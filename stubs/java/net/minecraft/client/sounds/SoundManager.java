// Stand-in for Minecraft's SoundManager, not the game's code: written from SymeDor's calls.
// Nothing is played; each request is recorded.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

public class SoundManager {
    private final List<String> played = new ArrayList<>();

    public void play(String soundId) {
        this.played.add(soundId);
    }

    /** Sound ids requested so far, in order. */
    public List<String> played() {
        return this.played;
    }
}
