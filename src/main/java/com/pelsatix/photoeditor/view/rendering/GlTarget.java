/*
 * Uploads one Bitmap into a new GL texture and keeps its size so the renderer can fit it. Each
 * instance owns one texture name, and release frees it. Every call needs the GL context of the
 * thread that created it.
 */
package com.pelsatix.photoeditor.view.rendering;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A picture uploaded as a GL texture. Made and used on the GL thread.
 */
public final class GlTarget {

    private final int texture;
    private final int width;
    private final int height;

    /**
     * Must run on the GL thread with a current context, or the generated name and the upload have
     * nowhere to go.
     */
    public GlTarget(Bitmap bitmap) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        this.texture = ids[0];
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        // glTexParameteri acts on the bound texture, so binding has to come first.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Linear minification needs no mipmaps; the GL default expects them, and without them the
        // texture would be incomplete.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamping lets ES 2.0 sample textures whose sides are no power of two.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Uploads level 0 from the bitmap, in the bitmap's own format.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    public int getTexture() {
        return texture;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void release() {
        // After this the texture name is no longer valid, so the object must not be drawn again.
        GLES20.glDeleteTextures(1, new int[]{texture}, 0);
    }
}
