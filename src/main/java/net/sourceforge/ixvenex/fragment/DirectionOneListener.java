package net.sourceforge.ixvenex.fragment;

/**
 * Passes up swipes from the view pager to the fragment's direction-one switch.
 */
final class DirectionOneListener implements net.sourceforge.ixvenex.myview.OnSwipeUpListener {
    final AnimationFragment fragment;

    DirectionOneListener(AnimationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSwipeUp() {
        this.fragment.switchToDirectionOne();
    }
}
