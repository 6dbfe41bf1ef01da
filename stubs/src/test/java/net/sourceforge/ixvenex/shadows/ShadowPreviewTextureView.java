// Stand-in for the hardware layer of a TextureView on the Robolectric host: the host draws no
// hardware layers, so a TextureView never gets its SurfaceTexture. This shadow gives it one once
// the view is in a laid-out window and tells the listener (onSurfaceTextureAvailable), as a
// device does on the first draw.
package net.sourceforge.ixvenex.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(TextureView.class)
public class ShadowPreviewTextureView extends ShadowTextureView {
    @RealObject
    private TextureView realView;

    @Implementation
    protected void onAttachedToWindow() {
        reflector(TextureViewReflector.class, realView).onAttachedToWindow();
        realView.post(new Runnable() {
            @Override
            public void run() {
                if (!realView.isAttachedToWindow() || realView.getSurfaceTexture() != null) {
                    return;
                }
                SurfaceTexture texture = new SurfaceTexture(false);
                realView.setSurfaceTexture(texture);
                TextureView.SurfaceTextureListener listener = realView.getSurfaceTextureListener();
                if (listener != null) {
                    listener.onSurfaceTextureAvailable(texture, realView.getWidth(), realView.getHeight());
                }
            }
        });
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onAttachedToWindow();
    }
}
