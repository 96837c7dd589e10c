// Stand-in for Minecraft's KeyMapping, not the game's code: written from SymeDor's calls.
// Presses are queued by click(keyCode) and drained one at a time by consumeClick().
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final InputConstants.Type type;
    private final int keyCode;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.type = type;
        this.keyCode = keyCode;
    }

    /** Returns true once per queued press. */
    public boolean consumeClick() {
        if (this.clickCount == 0) {
            return false;
        }
        this.clickCount--;
        return true;
    }

    /** Queues a press on every registered keyboard mapping bound to this key code. */
    public static void click(int keyCode) {
        for (KeyMapping mapping : KeyMappingHelper.registered()) {
            if (mapping.type == InputConstants.Type.KEYSYM && mapping.keyCode == keyCode) {
                mapping.clickCount++;
            }
        }
    }

    public record Category(Identifier id) {
        private static final List<Category> REGISTERED = new ArrayList<>();

        public static Category register(Identifier id) {
            Category category = new Category(id);
            REGISTERED.add(category);
            return category;
        }
    }
}
