// Stand-in for Minecraft 26.2's GpuBufferSlice, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A byte range of a buffer. */
public record GpuBufferSlice(GpuBuffer buffer, int offset, int length) {
    /** Maps the range; the usage flags must allow the access asked for. */
    public MappedView map(boolean read, boolean write) {
        if (this.buffer.isClosed()) {
            throw new IllegalStateException("Buffer " + this.buffer.getLabel() + " is closed");
        }
        if (read && (this.buffer.usage() & GpuBuffer.USAGE_MAP_READ) == 0
                || write && (this.buffer.usage() & GpuBuffer.USAGE_MAP_WRITE) == 0) {
            throw new IllegalStateException("Buffer " + this.buffer.getLabel() + " was not made mappable for this access");
        }
        ByteBuffer view = this.buffer.data().duplicate().position(this.offset).limit(this.offset + this.length)
                .slice().order(ByteOrder.LITTLE_ENDIAN);
        return new MappedView(read && !write ? view.asReadOnlyBuffer().order(ByteOrder.LITTLE_ENDIAN) : view);
    }

    /** Writes through data() land in the buffer at once; close() ends the mapping. */
    public static final class MappedView implements AutoCloseable {
        private final ByteBuffer data;

        private MappedView(ByteBuffer data) {
            this.data = data;
        }

        public ByteBuffer data() {
            return this.data;
        }

        @Override
        public void close() {
        }
    }
}
