package com.pelsatix.photoeditor.view.rendering;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The shader program of one GL context with its handles, the quad the texture is drawn on and the
 * zoom and shift that quad was built with.
 */
public final class GlContext {

    final int program;
    final int positionHandle;
    final int texCoordHandle;
    final int textureHandle;
    // Triangle strip: bottom-left, bottom-right, top-left, top-right.
    final FloatBuffer vertices = newBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    final FloatBuffer texCoords = newBuffer(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f});
    float scale = 1f;
    float offsetX;
    float offsetY;

    GlContext(int program, int positionHandle, int texCoordHandle, int textureHandle) {
        this.program = program;
        this.positionHandle = positionHandle;
        this.texCoordHandle = texCoordHandle;
        this.textureHandle = textureHandle;
    }

    private static FloatBuffer newBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
