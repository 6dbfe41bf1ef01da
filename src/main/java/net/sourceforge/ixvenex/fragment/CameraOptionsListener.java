/*
 * Answers the share, delete and rename option queries with the same value. Constructed with invert
 * true, all three are disabled; with false, all three are enabled.
 */
package net.sourceforge.ixvenex.fragment;

final class CameraOptionsListener implements net.sourceforge.ixvenex.options.CameraOptions {
    final RightFragment fragment;
    final boolean invert;

    CameraOptionsListener(RightFragment parent, boolean invert) {
        this.fragment = parent;
        this.invert = invert;
    }

    @Override
    public final boolean isShareEnabled() {
        return !invert;
    }

    @Override
    public final boolean isDeleteEnabled() {
        return !invert;
    }

    @Override
    public final boolean isRenameEnabled() {
        return !invert;
    }
}
