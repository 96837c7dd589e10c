// Stand-in for Minecraft 26.2's GpuTextureView, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package com.mojang.blaze3d.textures;

/** A view of a whole texture, as render passes target and sample them. */
public class GpuTextureView implements AutoCloseable {
    private final GpuTexture texture;
    private boolean closed;

    public GpuTextureView(GpuTexture texture) {
        this.texture = texture;
    }

    public GpuTexture texture() {
        return this.texture;
    }

    public boolean isClosed() {
        return this.closed || this.texture.isClosed();
    }

    @Override
    public void close() {
        this.closed = true;
    }

    @Override
    public String toString() {
        return this.texture.toString();
    }
}
