/*
 * Marks a refresh as requested, redraws the surface preview and reposts itself on the surface's
 * handler, every 500 ms in slow mode and 100 ms otherwise, until removed.
 */
package net.sourceforge.ixvenex.preview.view;

import net.sourceforge.ixvenex.preview.CameraController;

final class PreviewRefresher implements Runnable {

    final SurfacePreview surface;

    final CameraController controller;

    PreviewRefresher(SurfacePreview surface, CameraController controller) {
        this.surface = surface;
        this.controller = controller;
    }

    @Override
    public final void run() {
        this.controller.refreshRequested = true;
        this.surface.invalidate();
        this.surface.handler.postDelayed(this, this.controller.useSlowRefresh() ? 500L : 100L);
    }
}
