// Stand-in for Minecraft's chat Component, not the game's code: written from SymeDor's calls.
// A component is literal text or a translation key, plus appended siblings.
package net.minecraft.network.chat;

public interface Component {
    /** The full text: this component's own text followed by its siblings'. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    /** Resolved when read, through the language manager's loaded table; a missing key reads as the key. */
    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key);
    }

    static MutableComponent empty() {
        return new MutableComponent("", null);
    }
}
