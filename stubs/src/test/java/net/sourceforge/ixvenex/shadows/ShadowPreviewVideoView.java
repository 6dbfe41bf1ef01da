// Stand-in for the host's VideoView shadow, needed beside ShadowPreviewSurfaceView (which shadows
// every SurfaceView): a VideoView gets no surface on the host, so it opens no player and keeps
// what it is told to play, as under the host's own shadow.
package net.sourceforge.ixvenex.shadows;

import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VideoView.class)
public class ShadowPreviewVideoView extends ShadowPreviewSurfaceView {

    @Override
    @Implementation
    protected void onAttachedToWindow() {
    }
}
