// Stand-in for Minecraft 26.2's Std140Builder, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

import org.joml.Matrix4f;

/**
 * Writes values at std140 offsets from the buffer's position: vec4 and mat4 start on 16-byte
 * boundaries, and a mat4 is four column vec4s. Float-only, as the shaders read floats.
 */
public final class Std140Builder {
    private final ByteBuffer buffer;
    private final int start;

    private Std140Builder(ByteBuffer buffer) {
        this.buffer = buffer;
        this.start = buffer.position();
    }

    public static Std140Builder intoBuffer(ByteBuffer buffer) {
        return new Std140Builder(buffer);
    }

    public Std140Builder putVec4(float x, float y, float z, float w) {
        align(16);
        this.buffer.putFloat(x).putFloat(y).putFloat(z).putFloat(w);
        return this;
    }

    public Std140Builder putMat4f(Matrix4f matrix) {
        align(16);
        // Column-major: each column is one vec4.
        for (int column = 0; column < 4; column++) {
            for (int row = 0; row < 4; row++) {
                this.buffer.putFloat(matrix.get(column, row));
            }
        }
        return this;
    }

    private void align(int alignment) {
        int offset = this.buffer.position() - this.start;
        int padded = (offset + alignment - 1) / alignment * alignment;
        this.buffer.position(this.start + padded);
    }
}
