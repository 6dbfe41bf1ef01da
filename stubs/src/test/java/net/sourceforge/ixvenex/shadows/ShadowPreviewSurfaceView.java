// Stand-in for the window system's surface of a SurfaceView on the Robolectric host: the host
// never creates the surface, so this shadow announces it as a device does once the view is in a
// laid-out window (surfaceCreated, then surfaceChanged with the view's size) and gives the holder
// a Surface that a camera or a recorder can be pointed at.
package net.sourceforge.ixvenex.shadows;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

@Implements(SurfaceView.class)
public class ShadowPreviewSurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView realView;
    private final PreviewHolder holder = new PreviewHolder();

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        realView.post(new Runnable() {
            @Override
            public void run() {
                if (realView.isAttachedToWindow() && !holder.created) {
                    holder.create(realView.getWidth(), realView.getHeight());
                }
            }
        });
    }

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }

    /**
     * A holder whose surface exists once created.
     */
    public static class PreviewHolder extends FakeSurfaceHolder {
        private Surface surface;
        private boolean created;
        private boolean creating;
        private int width;
        private int height;

        void create(int width, int height) {
            this.width = width;
            this.height = height;
            surface = new Surface(new SurfaceTexture(0));
            created = true;
            creating = true;
            for (SurfaceHolder.Callback callback : new ArrayList<>(getCallbacks())) {
                callback.surfaceCreated(this);
            }
            creating = false;
            emitSurfaceChanged(PixelFormat.OPAQUE, width, height);
        }

        @Override
        public boolean isCreating() {
            return creating;
        }

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, width, height);
        }
    }
}
