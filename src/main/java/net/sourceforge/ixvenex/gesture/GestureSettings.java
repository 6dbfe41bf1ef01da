package net.sourceforge.ixvenex.gesture;

/**
 * Sizes a GestureController works with: the view's area without padding and the image's own size.
 */
public final class GestureSettings {

    /**
     * Largest zoom, relative to the zoom that fits the whole image in the viewport.
     */
    static final float MAX_ZOOM = 3f;

    private int viewportW;
    private int viewportH;
    private int imageW;
    private int imageH;

    public void setViewport(int width, int height) {
        viewportW = width;
        viewportH = height;
    }

    public void setImage(int width, int height) {
        imageW = width;
        imageH = height;
    }

    public int getViewportW() {
        return viewportW;
    }

    public int getViewportH() {
        return viewportH;
    }

    public int getImageW() {
        return imageW;
    }

    public int getImageH() {
        return imageH;
    }
}
