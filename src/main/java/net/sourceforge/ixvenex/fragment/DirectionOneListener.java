package net.sourceforge.ixvenex.fragment;

/**
 * Passes left swipes from the view pager to the fragment's direction-one switch.
 */
final class DirectionOneListener implements net.sourceforge.ixvenex.myview.OnSwipeLeftListener {
    final AnimationFragment fragment;

    DirectionOneListener(AnimationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSwipeLeft() {
        this.fragment.switchToDirectionOne();
    }
}
