// Stand-in for Minecraft 26.2's Item, not the game's code: written from SymeDor's calls.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

/** An item kind: id, rarity and the sprite it is drawn with. new Item(Item.Properties.of("minecraft:diamond").rarity(Rarity.RARE)). */
public class Item {
    private final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    public Rarity getRarity() {
        return properties.rarity;
    }

    /** "ns:item/path". */
    public Identifier spriteId() {
        return Identifier.fromNamespaceAndPath(properties.id.getNamespace(), "item/" + properties.id.getPath());
    }

    @Override
    public String toString() {
        return "Item{" + properties.id + "}";
    }

    public static final class Properties {
        private final Identifier id;
        private Rarity rarity = Rarity.COMMON;

        private Properties(Identifier id) {
            this.id = id;
        }

        public static Properties of(String id) {
            return new Properties(Identifier.parse(id));
        }

        public Properties rarity(Rarity value) {
            this.rarity = value;
            return this;
        }
    }
}
