// Stand-in for Minecraft 26.2's GpuTexture, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package com.mojang.blaze3d.textures;

import com.mojang.blaze3d.GpuFormat;

/** A texture is a label, a size and a format; closing it makes later use an error. */
public class GpuTexture implements AutoCloseable {
    private final String label;
    private final GpuFormat format;
    private final int width;
    private final int height;
    private boolean closed;

    public GpuTexture(String label, GpuFormat format, int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Texture " + label + " has no area: " + width + "x" + height);
        }
        this.label = label;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public String getLabel() {
        return this.label;
    }

    public GpuFormat getFormat() {
        return this.format;
    }

    public int getWidth(int mipLevel) {
        return this.width >> mipLevel;
    }

    public int getHeight(int mipLevel) {
        return this.height >> mipLevel;
    }

    public boolean isClosed() {
        return this.closed;
    }

    @Override
    public void close() {
        this.closed = true;
    }

    @Override
    public String toString() {
        return this.label + " (" + this.width + "x" + this.height + " " + this.format + ")";
    }
}
