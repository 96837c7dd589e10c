// Stand-in for Minecraft's CommonComponents, not the game's code: written from SymeDor's calls.
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component EMPTY = Component.empty();

    private CommonComponents() {}

    /** "name: value". */
    public static MutableComponent optionNameValue(Component name, Component value) {
        return Component.empty().append(name).append(": ").append(value);
    }
}
