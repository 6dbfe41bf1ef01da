/*
 * Draws the texture of one GL target into a surface view and keeps its zoom and pan. Tasks added
 * to pending run in onDrawFrame, at most one per frame, and while tasks remain another render is
 * requested; each frame then clears and draws the target if one is set. Scale and offset reach the
 * GL program only while a target exists. onSurfaceCreated builds the program that later transforms
 * and draws use, and onSurfaceChanged stores the view size and then reapplies or resets the
 * transform.
 */
package com.pelsatix.photoeditor.view;

import android.graphics.RectF;
import android.opengl.GLSurfaceView;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import com.pelsatix.photoeditor.view.rendering.GlContext;
import com.pelsatix.photoeditor.view.rendering.GlTarget;
import com.pelsatix.photoeditor.view.rendering.GlUtils;

final class PhotoViewRenderer implements GLSurfaceView.Renderer {

    // Tasks queued for the GL thread; one runs per frame.
    final Vector<Runnable> pending = new Vector<>();
    final RectF bounds = new RectF();

    GlContext program;
    GlTarget target;

    /**
     * A value of 0 means no zoom; updateMatrix treats scale 0 with offset 0,0 as untransformed.
     */
    float scale;
    float offsetX;
    float offsetY;

    final PhotoView photoView;
    int viewWidth;
    int viewHeight;

    PhotoViewRenderer(PhotoView view) {
        this.photoView = view;
    }

    /**
     * While no target is set, the call does nothing and the previous scale is kept, so the new
     * value is dropped rather than deferred.
     */
    final void setScale(float scale) {
        if (this.target != null) {
            GlUtils.applyScale(this.program, this.target.getWidth(), this.target.getHeight(), this.viewWidth, this.viewHeight, scale);
            this.scale = scale;
        }
    }

    final void setOffset(float offsetX, float offsetY) {
        if (this.target != null) {
            GlUtils.applyOffset(this.program, this.target.getWidth(), this.target.getHeight(), this.viewWidth, this.viewHeight, offsetX, offsetY);
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }

    /**
     * reset resets only when a transform exists, and resume resets only when none does. For
     * example, a surface change with scale 0 and offset 0,0 applies the plain transform for the
     * new size. With scale 1.5 it calls setScale(1.5) instead. A nonzero scale is reapplied alone,
     * without the offset.
     */
    final void updateMatrix(boolean reset, boolean resume) {
        boolean shifted = this.offsetX != 0.0f || this.offsetY != 0.0f;
        boolean transformed = this.scale != 0.0f || shifted;
        if ((reset && transformed) || (resume && !transformed)) {
            if (this.target != null) {
                GlUtils.resetTransform(this.program, this.target.getWidth(), this.target.getHeight(), this.viewWidth, this.viewHeight);
                this.scale = 0.0f;
                this.offsetX = 0.0f;
                this.offsetY = 0.0f;
            }
        } else if (this.scale != 0.0f) {
            setScale(this.scale);
        } else if (shifted) {
            setOffset(this.offsetX, this.offsetY);
        }
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        Runnable runnable = null;
        synchronized (this.pending) {
            if (!this.pending.isEmpty()) {
                // Only one task is taken under the lock, and it runs after the lock is released.
                runnable = this.pending.remove(0);
            }
        }
        if (runnable != null) {
            runnable.run();
        }
        // While tasks remain, another frame is requested, so a queue of three tasks drains over
        // three frames.
        if (!this.pending.isEmpty()) {
            this.photoView.requestRender();
        }
        GlUtils.clear();
        if (this.target != null) {
            GlUtils.drawTexture(this.program, this.target.getTexture(), this.viewWidth, this.viewHeight);
        }
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        // Called with resume set, so an untransformed view gets a fresh reset for the new size and
        // a transformed one is reapplied.
        updateMatrix(false, true);
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.program = GlUtils.createContext();
    }
}
