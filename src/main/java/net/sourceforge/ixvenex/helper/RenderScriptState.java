package net.sourceforge.ixvenex.helper;

/**
 * Set once a RenderScript context has been created for photo processing, so that MainActivity
 * releases all contexts in onDestroy.
 */
public final class RenderScriptState {
    public static volatile boolean created;

    private RenderScriptState() {
    }
}
