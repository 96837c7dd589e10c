// Stand-in for Minecraft 26.2's GpuBuffer, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A buffer holds real little-endian bytes; mapping hands out a ByteBuffer over them. */
public class GpuBuffer implements AutoCloseable {
    public static final int USAGE_MAP_READ = 1;
    public static final int USAGE_MAP_WRITE = 2;
    public static final int USAGE_UNIFORM = 128;

    private final String label;
    private final int usage;
    private final ByteBuffer data;
    private boolean closed;

    public GpuBuffer(String label, int usage, int size) {
        this.label = label;
        this.usage = usage;
        this.data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    public String getLabel() {
        return this.label;
    }

    public int usage() {
        return this.usage;
    }

    public int size() {
        return this.data.capacity();
    }

    public boolean isClosed() {
        return this.closed;
    }

    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, size());
    }

    public GpuBufferSlice.MappedView map(boolean read, boolean write) {
        return slice().map(read, write);
    }

    /** A read-only copy of the bytes, for passes that record what they were given. */
    public ByteBuffer contents() {
        return this.data.asReadOnlyBuffer().order(ByteOrder.LITTLE_ENDIAN);
    }

    /** The bytes read back as little-endian floats, four bytes each. */
    public float[] contentsAsFloats() {
        float[] values = new float[size() / 4];
        contents().asFloatBuffer().get(values);
        return values;
    }

    ByteBuffer data() {
        return this.data;
    }

    @Override
    public void close() {
        this.closed = true;
    }

    @Override
    public String toString() {
        return this.label + " (" + size() + " bytes)";
    }
}
