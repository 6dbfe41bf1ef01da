package net.sourceforge.ixvenex.fragment;

/**
 * Passes right swipes from the view pager to the fragment's direction-two switch.
 */
final class DirectionTwoListener implements net.sourceforge.ixvenex.myview.OnSwipeRightListener {
    final AnimationFragment fragment;

    DirectionTwoListener(AnimationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSwipeRight() {
        this.fragment.switchToDirectionTwo();
    }
}
