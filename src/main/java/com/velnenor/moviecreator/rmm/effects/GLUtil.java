package com.velnenor.moviecreator.rmm.effects;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * OpenGL ES helpers.
 */
class GLUtil {

    private static final int BYTES_PER_FLOAT = 4;

    private GLUtil() {
    }

    /**
     * Copies the values into a direct buffer in native byte order, positioned at 0, as
     * glVertexAttribPointer needs.
     *
     * @param values the vertex data
     * @return the buffer
     */
    static FloatBuffer createBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * BYTES_PER_FLOAT)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }
}
