// Stand-in for the host's GLSurfaceView shadow, needed beside ShadowPreviewSurfaceView (which
// shadows every SurfaceView): the host runs no renderer, so a GL view gets no surface, and its
// pause and resume do nothing, as under the host's own shadow.
package net.sourceforge.ixvenex.shadows;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLSurfaceView.class)
public class ShadowPreviewGLSurfaceView extends ShadowPreviewSurfaceView {

    @Override
    @Implementation
    protected void onAttachedToWindow() {
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }
}
