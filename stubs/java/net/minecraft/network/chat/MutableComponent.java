// Stand-in for Minecraft's MutableComponent, not the game's code: written from SymeDor's calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String literal, String key) {
        this.literal = literal;
        this.key = key;
    }

    public MutableComponent append(Component sibling) {
        this.siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return this.append(Component.literal(text));
    }

    public MutableComponent withColor(int color) {
        return this;
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder();
        if (this.literal != null) {
            builder.append(this.literal);
        } else {
            Minecraft minecraft = Minecraft.getInstance();
            builder.append(minecraft == null || minecraft.getLanguageManager() == null
                    ? this.key : minecraft.getLanguageManager().translate(this.key));
        }
        for (Component sibling : this.siblings) {
            builder.append(sibling.getString());
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return this.getString();
    }
}
