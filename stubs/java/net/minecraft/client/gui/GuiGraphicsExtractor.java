// Stand-in for Minecraft's GuiGraphicsExtractor, not the game's code: written from SymeDor's
// calls. Nothing is drawn; every fill and text is recorded in call order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    /** A rectangle from (x1, y1) inclusive to (x2, y2) exclusive; a flat fill has topColor == bottomColor. */
    public record Fill(int x1, int y1, int x2, int y2, int topColor, int bottomColor) {
    }

    /** A text run starting at (x, y); width is its width in the font used. */
    public record Text(String text, int x, int y, int color, boolean shadow, int width) {
    }

    private final List<Fill> fills = new ArrayList<>();
    private final List<Text> texts = new ArrayList<>();

    public List<Fill> fills() {
        return this.fills;
    }

    public List<Text> texts() {
        return this.texts;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        this.fillGradient(x1, y1, x2, y2, color, color);
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int topColor, int bottomColor) {
        this.fills.add(new Fill(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), topColor, bottomColor));
    }

    /** A one-pixel line from x1 to x2, both included. */
    public void horizontalLine(int x1, int x2, int y, int color) {
        this.fill(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, color);
    }

    /** A one-pixel frame inside the rectangle, drawn as four fills. */
    public void outline(int x, int y, int width, int height, int color) {
        this.fill(x, y, x + width, y + 1, color);
        this.fill(x, y + height - 1, x + width, y + height, color);
        this.fill(x, y + 1, x + 1, y + height - 1, color);
        this.fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        this.texts.add(new Text(text, x, y, color, shadow, font.width(text)));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        this.text(font, text.getString(), x, y, color, shadow);
    }
}
