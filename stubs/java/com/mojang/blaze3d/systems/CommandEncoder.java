// Stand-in for Minecraft 26.2's CommandEncoder, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Records texture copies and render passes in order into RECORDED, which the driver, example and
 * tests read and empty with clearRecords().
 */
public final class CommandEncoder {
    /** TextureCopy and RenderPass entries, oldest first. */
    public static final List<Object> RECORDED = new ArrayList<>();

    private final GpuDevice device;

    CommandEncoder(GpuDevice device) {
        this.device = device;
    }

    /** Checks both textures are open, share a format and hold the region, then records the copy. */
    public void copyTextureToTexture(GpuTexture source, GpuTexture destination, int mipLevel, int destX, int destY,
            int sourceX, int sourceY, int width, int height) {
        if (this.device.openPass != null) {
            throw new IllegalStateException("Cannot copy while render pass " + this.device.openPass.label() + " is open");
        }
        if (source.isClosed() || destination.isClosed()) {
            throw new IllegalStateException("Copy uses a closed texture: " + source + " -> " + destination);
        }
        if (source.getFormat() != destination.getFormat()) {
            throw new IllegalArgumentException("Copy between formats: " + source + " -> " + destination);
        }
        if (sourceX < 0 || sourceY < 0 || destX < 0 || destY < 0
                || sourceX + width > source.getWidth(mipLevel) || sourceY + height > source.getHeight(mipLevel)
                || destX + width > destination.getWidth(mipLevel) || destY + height > destination.getHeight(mipLevel)) {
            throw new IllegalArgumentException("Copy region " + width + "x" + height + " does not fit: " + source + " -> " + destination);
        }
        RECORDED.add(new TextureCopy(source.getLabel(), destination.getLabel(), width, height));
    }

    /** Opens a pass drawing into the view; only one pass may be open at a time. */
    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colorTarget, Optional<Integer> clearColor) {
        if (this.device.openPass != null) {
            throw new IllegalStateException("Render pass " + this.device.openPass.label() + " is still open");
        }
        if (colorTarget == null || colorTarget.isClosed()) {
            throw new IllegalStateException("Render pass " + label.get() + " has no open colour target");
        }
        RenderPass pass = new RenderPass(this.device, label.get(), colorTarget);
        this.device.openPass = pass;
        RECORDED.add(pass);
        return pass;
    }

    public static List<RenderPass> renderPasses() {
        return RECORDED.stream().filter(RenderPass.class::isInstance).map(RenderPass.class::cast).toList();
    }

    public static List<TextureCopy> textureCopies() {
        return RECORDED.stream().filter(TextureCopy.class::isInstance).map(TextureCopy.class::cast).toList();
    }

    public static void clearRecords() {
        RECORDED.clear();
    }

    public record TextureCopy(String source, String destination, int width, int height) {
        @Override
        public String toString() {
            return "copy " + this.source + " -> " + this.destination + " " + this.width + "x" + this.height;
        }
    }
}
