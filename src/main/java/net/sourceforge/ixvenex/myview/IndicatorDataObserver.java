/*
 * Rebuilds the circle indicator's dots when the pager adapter reports a data change and the page
 * count no longer matches the number of dot views.
 */
package net.sourceforge.ixvenex.myview;

import android.database.DataSetObserver;

final class IndicatorDataObserver extends DataSetObserver {
    private final CircleIndicator indicator;

    IndicatorDataObserver(CircleIndicator circleIndicator) {
        indicator = circleIndicator;
    }


    @Override
    public void onChanged() {
        super.onChanged();
        // With no pager attached there is nothing to count, so the change is ignored.
        if (indicator.viewPager != null) {
            int newCount = indicator.viewPager.getAdapter().getCount();
            int currentCount = indicator.getChildCount();
            if (newCount != currentCount) {
                // If the old selection still exists, the selection follows the pager's current
                // item; otherwise it becomes -1, meaning no dot is selected. Example: 5 pages
                // shrinking to 3 with lastPosition 4 gives -1.
                if (indicator.lastPosition < newCount) {
                    indicator.lastPosition = indicator.viewPager.getCurrentItem();
                } else {
                    indicator.lastPosition = -1;
                }
                indicator.createIndicators();
            }
        }
    }
}
