// Stand-in for Minecraft 26.2's RenderTarget, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

/** A colour texture and an optional depth texture of one size. */
public abstract class RenderTarget {
    public int width;
    public int height;
    protected final String label;
    protected final boolean useDepth;
    protected final GpuFormat colorFormat;
    protected GpuTexture colorTexture;
    protected GpuTextureView colorTextureView;
    protected GpuTexture depthTexture;
    protected GpuTextureView depthTextureView;

    protected RenderTarget(String label, boolean useDepth, GpuFormat colorFormat) {
        this.label = label;
        this.useDepth = useDepth;
        this.colorFormat = colorFormat;
    }

    /** Drops the old textures and makes new ones of the given size. */
    public void resize(int width, int height) {
        destroyBuffers();
        createBuffers(width, height);
    }

    public void createBuffers(int width, int height) {
        this.width = width;
        this.height = height;
        this.colorTexture = RenderSystem.getDevice().createTexture(this.label + " / Color", this.colorFormat, width, height);
        this.colorTextureView = new GpuTextureView(this.colorTexture);
        if (this.useDepth) {
            this.depthTexture = RenderSystem.getDevice().createTexture(this.label + " / Depth", GpuFormat.DEPTH32, width, height);
            this.depthTextureView = new GpuTextureView(this.depthTexture);
        }
    }

    /** Closes the textures; the getters return null afterwards. */
    public void destroyBuffers() {
        if (this.colorTexture != null) {
            this.colorTextureView.close();
            this.colorTexture.close();
        }
        if (this.depthTexture != null) {
            this.depthTextureView.close();
            this.depthTexture.close();
        }
        this.colorTexture = null;
        this.colorTextureView = null;
        this.depthTexture = null;
        this.depthTextureView = null;
    }

    /** Records a copy of the other target's depth into this one's. */
    public void copyDepthFrom(RenderTarget other) {
        if (this.depthTexture == null || other.depthTexture == null) {
            throw new IllegalStateException("Both targets need depth to copy depth: " + other.label + " -> " + this.label);
        }
        RenderSystem.getDevice().createCommandEncoder().copyTextureToTexture(other.depthTexture, this.depthTexture,
                0, 0, 0, 0, 0, this.width, this.height);
    }

    public GpuTexture getColorTexture() {
        return this.colorTexture;
    }

    public GpuTextureView getColorTextureView() {
        return this.colorTextureView;
    }

    public GpuTexture getDepthTexture() {
        return this.depthTexture;
    }

    public GpuTextureView getDepthTextureView() {
        return this.depthTextureView;
    }

    @Override
    public String toString() {
        return this.label + " " + this.width + "x" + this.height + " " + this.colorFormat + (this.useDepth ? " +depth" : "");
    }
}
