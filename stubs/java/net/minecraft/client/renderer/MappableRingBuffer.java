// Stand-in for Minecraft 26.2's MappableRingBuffer, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.Supplier;

/** Three buffers of one size used in turn; rotate() moves to the next. */
public class MappableRingBuffer implements AutoCloseable {
    private static final int BUFFER_COUNT = 3;

    private final GpuBuffer[] buffers = new GpuBuffer[BUFFER_COUNT];
    private int current;

    public MappableRingBuffer(Supplier<String> label, int usage, int size) {
        for (int i = 0; i < BUFFER_COUNT; i++) {
            this.buffers[i] = RenderSystem.getDevice().createBuffer(label.get() + " #" + i, usage, size);
        }
    }

    public GpuBuffer currentBuffer() {
        return this.buffers[this.current];
    }

    public void rotate() {
        this.current = (this.current + 1) % BUFFER_COUNT;
    }

    @Override
    public void close() {
        for (GpuBuffer buffer : this.buffers) {
            buffer.close();
        }
    }
}
