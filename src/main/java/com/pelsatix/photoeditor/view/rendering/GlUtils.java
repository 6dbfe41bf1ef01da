/*
 * Builds a pass-through texture shader program and draws one texture as a four-vertex quad whose
 * placement lives entirely in the vertex data. createContext must run first, on a thread with a
 * current GL context. It returns the GlContext that carries the program, its handles, the vertex
 * buffers and the current zoom and shift. applyScale, applyOffset and resetTransform update that
 * state and rebuild the quad through fitRect and setQuad. drawTexture then draws whatever quad
 * setQuad last wrote.
 */
package com.pelsatix.photoeditor.view.rendering;

import android.graphics.RectF;
import android.opengl.GLES20;

/**
 * Draws a texture fitted into the view, centred and keeping its aspect, with an optional zoom and
 * shift. All GL calls must run on the GL thread.
 */
public final class GlUtils {

    /**
     * Positions are used as clip coordinates without any matrix, so zoom and shift must already be
     * baked into the vertices by setQuad.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 a_position;\n"
            + "attribute vec2 a_texcoord;\n"
            + "varying vec2 v_texcoord;\n"
            + "void main() {\n"
            + "  gl_Position = a_position;\n"
            + "  v_texcoord = a_texcoord;\n"
            + "}\n";

    /**
     * Samples the bound texture at the interpolated coordinate, with no colour change.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D u_texture;\n"
            + "varying vec2 v_texcoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(u_texture, v_texcoord);\n"
            + "}\n";

    private GlUtils() {
    }

    /**
     * The attribute and uniform names looked up here must match the names declared in the two
     * shader sources above.
     */
    public static GlContext createContext() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        return new GlContext(program, GLES20.glGetAttribLocation(program, "a_position"),
                GLES20.glGetAttribLocation(program, "a_texcoord"), GLES20.glGetUniformLocation(program, "u_texture"));
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    public static void clear() {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * The sampler uniform is set to 0 to match texture unit 0, which is activated just before. The
     * four vertices are drawn as a triangle strip in the order setQuad writes them.
     */
    public static void drawTexture(GlContext context, int texture, int viewWidth, int viewHeight) {
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glUseProgram(context.program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(context.textureHandle, 0);
        GLES20.glVertexAttribPointer(context.positionHandle, 2, GLES20.GL_FLOAT, false, 0, context.vertices);
        GLES20.glEnableVertexAttribArray(context.positionHandle);
        GLES20.glVertexAttribPointer(context.texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, context.texCoords);
        GLES20.glEnableVertexAttribArray(context.texCoordHandle);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * The scale stays in the context, so later applyOffset calls keep the zoom, and scale calls
     * keep the shift.
     */
    public static void applyScale(GlContext context, int texWidth, int texHeight, int viewWidth, int viewHeight, float scale) {
        context.scale = scale;
        setQuad(context, texWidth, texHeight, viewWidth, viewHeight);
    }

    public static void applyOffset(GlContext context, int texWidth, int texHeight, int viewWidth, int viewHeight, float offsetX, float offsetY) {
        context.offsetX = offsetX;
        context.offsetY = offsetY;
        setQuad(context, texWidth, texHeight, viewWidth, viewHeight);
    }

    public static void resetTransform(GlContext context, int texWidth, int texHeight, int viewWidth, int viewHeight) {
        context.scale = 1f;
        context.offsetX = 0f;
        context.offsetY = 0f;
        setQuad(context, texWidth, texHeight, viewWidth, viewHeight);
    }

    /**
     * The rectangle, in view pixels, a texture of the given size takes when fitted into the view,
     * centred, zoomed by scale around the centre and shifted by the offset in view pixels.
     */
    public static RectF fitRect(int texWidth, int texHeight, int viewWidth, int viewHeight, float scale, float offsetX, float offsetY) {
        // Fits by the tighter axis, then zooms. Example: a 4000x3000 texture in a 1080x1920 view
        // gives min(0.27, 0.64) = 0.27, so a 1080x810 rect with left 0 and top (1920 - 810) / 2 =
        // 555. With scale 2 the rect is 2160x1620 at left -540, running past the view edges.
        float fit = Math.min((float) viewWidth / texWidth, (float) viewHeight / texHeight) * scale;
        float width = texWidth * fit;
        float height = texHeight * fit;
        float left = (viewWidth - width) / 2f + offsetX;
        float top = (viewHeight - height) / 2f + offsetY;
        return new RectF(left, top, left + width, top + height);
    }

    private static void setQuad(GlContext context, int texWidth, int texHeight, int viewWidth, int viewHeight) {
        // A zero or negative view size leaves the old vertices in place and avoids dividing by
        // zero below.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        RectF rect = fitRect(texWidth, texHeight, viewWidth, viewHeight, context.scale, context.offsetX, context.offsetY);
        // Maps pixels 0..viewWidth to -1..1; in the example above, left 0 becomes -1 and right
        // 1080 becomes 1.
        float left = rect.left / viewWidth * 2f - 1f;
        float right = rect.right / viewWidth * 2f - 1f;
        // View y grows downwards, GL y upwards.
        float top = 1f - rect.top / viewHeight * 2f;
        // In the example, top 555 becomes about 0.42 and bottom 1365 becomes about -0.42.
        float bottom = 1f - rect.bottom / viewHeight * 2f;
        // The order is left-bottom, right-bottom, left-top, right-top, which forms two triangles
        // as a strip. put advances the buffer, so position(0) rewinds it for glVertexAttribPointer
        // to read from the start.
        context.vertices.put(new float[]{left, bottom, right, bottom, left, top, right, top}).position(0);
    }
}
