// Stand-in for Minecraft 26.2's GpuDevice, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.textures.GpuTexture;

/** Makes textures, buffers and command encoders; nothing is drawn, everything is recorded. */
public final class GpuDevice {
    private final DeviceInfo deviceInfo = new DeviceInfo(false);
    RenderPass openPass;

    GpuDevice() {
    }

    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder(this);
    }

    public GpuTexture createTexture(String label, GpuFormat format, int width, int height) {
        return new GpuTexture(label, format, width, height);
    }

    public GpuBuffer createBuffer(String label, int usage, int size) {
        return new GpuBuffer(label, usage, size);
    }

    public DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    /** zZeroToOne is false: clip depth runs from -1 to 1, as on OpenGL. */
    public static final class DeviceInfo {
        private final boolean zZeroToOne;

        DeviceInfo(boolean zZeroToOne) {
            this.zZeroToOne = zZeroToOne;
        }

        public boolean isZZeroToOne() {
            return this.zZeroToOne;
        }
    }
}
