// Stand-in for Minecraft's Font, not the game's code: written from SymeDor's calls.
// Every code point advances a fixed 6 pixels; a line is 9 pixels tall.
package net.minecraft.client.gui;

public class Font {
    public static final int ADVANCE = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * ADVANCE;
    }

    /** The longest prefix of text no wider than maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int fit = Math.max(0, maxWidth / ADVANCE);
        int count = text.codePointCount(0, text.length());
        return count <= fit ? text : text.substring(0, text.offsetByCodePoints(0, fit));
    }
}
