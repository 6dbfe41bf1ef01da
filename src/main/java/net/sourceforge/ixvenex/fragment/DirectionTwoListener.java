package net.sourceforge.ixvenex.fragment;

/**
 * Passes down swipes from the view pager to the fragment's direction-two switch.
 */
final class DirectionTwoListener implements net.sourceforge.ixvenex.myview.OnSwipeDownListener {
    final AnimationFragment fragment;

    DirectionTwoListener(AnimationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSwipeDown() {
        this.fragment.switchToDirectionTwo();
    }
}
