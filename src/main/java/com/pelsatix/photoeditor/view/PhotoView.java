package com.pelsatix.photoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.pelsatix.photoeditor.view.rendering.BitmapCallback;
import com.pelsatix.photoeditor.view.rendering.GlTarget;

/**
 * Shows the picture being edited through GL. The picture itself is kept here as a Bitmap: GL only
 * draws it, and textures die with their GL context, so the texture is rebuilt from the kept
 * Bitmap. Pinch zooms, a one-finger drag shifts the picture.
 */
public class PhotoView extends GLSurfaceView {

    final PhotoViewRenderer renderer;
    private Bitmap photo;
    private final ScaleGestureDetector scaleDetector;
    private float zoom = 1f;
    private float lastX;
    private float lastY;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        renderer = new PhotoViewRenderer(this);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom = Math.max(1f, Math.min(4f, zoom * detector.getScaleFactor()));
                final float scale = zoom;
                queue(new Runnable() {
                    @Override
                    public void run() {
                        renderer.setScale(scale);
                    }
                });
                return true;
            }
        });
    }

    /**
     * Runs a task on the GL thread with the next frames, one task per frame.
     */
    public void queue(Runnable task) {
        synchronized (renderer.pending) {
            renderer.pending.add(task);
        }
        requestRender();
    }

    public Bitmap getPhoto() {
        return photo;
    }

    /**
     * Shows a new picture, fitted into the view.
     */
    public void setPhoto(Bitmap bitmap) {
        photo = bitmap;
        zoom = 1f;
        upload(bitmap);
    }

    private void upload(final Bitmap bitmap) {
        queue(new Runnable() {
            @Override
            public void run() {
                if (renderer.target != null) {
                    renderer.target.release();
                }
                renderer.target = new GlTarget(bitmap);
                // Resets a zoom or shift, or builds the fitted quad when there was none.
                renderer.updateMatrix(true, true);
            }
        });
    }

    /**
     * Takes back any zoom or shift, so the picture fills the view as the overlays expect.
     */
    public void resetView() {
        zoom = 1f;
        queue(new Runnable() {
            @Override
            public void run() {
                renderer.updateMatrix(true, false);
            }
        });
    }

    /**
     * Hands a copy of the shown picture to the callback.
     */
    public void requestBitmap(BitmapCallback callback) {
        callback.onBitmap(photo.copy(Bitmap.Config.ARGB_8888, true));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new GL context has no texture: rebuild it from the kept picture.
        if (photo != null) {
            renderer.target = null;
            upload(photo);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            // After a pinch the drag goes on from the finger left on the screen.
            int index = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(index);
            lastY = event.getY(index);
        } else if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            final float dx = event.getX() - lastX;
            final float dy = event.getY() - lastY;
            lastX = event.getX();
            lastY = event.getY();
            queue(new Runnable() {
                @Override
                public void run() {
                    renderer.setOffset(renderer.offsetX + dx, renderer.offsetY + dy);
                }
            });
        }
        return true;
    }
}
