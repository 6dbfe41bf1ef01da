/*
 * Moves the indicator's selection when the pager selects a page. The previously selected dot gets
 * the unselected drawable and the out animation, and the new dot gets the selected drawable and
 * the in animation. The position is then stored for the next change. Scroll offsets and
 * scroll-state changes are ignored.
 */
package net.sourceforge.ixvenex.myview;

import android.support.v4.view.ViewPager;
import android.view.View;

final class IndicatorPageListener implements ViewPager.OnPageChangeListener {
    private final CircleIndicator indicator;

    IndicatorPageListener(CircleIndicator circleIndicator) {
        indicator = circleIndicator;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    @Override
    public void onPageSelected(int position) {
        // Nothing happens without an adapter or with zero pages.
        if (indicator.viewPager.getAdapter() != null && (indicator.viewPager.getAdapter().getCount() > 0)) {
            // A running animator is ended, so its current target jumps to its final state before
            // the animator is retargeted; the same two animator objects are reused for every
            // change.
            if (indicator.animatorOut.isRunning()) {
                indicator.animatorOut.end();
                indicator.animatorOut.cancel();
            }
            if (indicator.animatorIn.isRunning()) {
                indicator.animatorIn.end();
                indicator.animatorIn.cancel();
            }

            // A negative lastPosition, such as the -1 the data observer sets, means there is no
            // dot to deselect.
            if (indicator.lastPosition >= 0) {
                View currentIndicator = indicator.getChildAt(indicator.lastPosition);

                if (currentIndicator != null) {
                    currentIndicator.setBackgroundResource(indicator.unselectedDrawableRes);
                    indicator.animatorOut.setTarget(currentIndicator);
                    indicator.animatorOut.start();
                }
            }

            // getChildAt returns null for a position past the dot count, so a missing dot is
            // skipped rather than dereferenced.
            View selectedIndicator = indicator.getChildAt(position);
            if (selectedIndicator != null) {
                selectedIndicator.setBackgroundResource(indicator.selectedDrawableRes);
                indicator.animatorIn.setTarget(selectedIndicator);
                indicator.animatorIn.start();
            }

            // Stored even when no dot exists at that position.
            indicator.lastPosition = position;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
