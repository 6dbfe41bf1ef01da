/*
 * Runnable that refreshes the two indicator views from a fixed scroll view, so the same update
 * runs outside a scroll callback.
 */
package net.sourceforge.ixvenex.helper;

import android.support.v4.widget.NestedScrollView;
import android.view.View;

final class ScrollIndicatorRunnable
  implements Runnable
{
  final View firstView;
  final NestedScrollView scrollView;
  final View secondView;
  
  ScrollIndicatorRunnable(NestedScrollView scrollView, View firstView, View secondView)
  {
    this.scrollView = scrollView;
    this.firstView = firstView;
    this.secondView = secondView;
  }
  
  @Override
  public final void run()
  {
    MediaUtils.updateScrollIndicators(this.scrollView, this.firstView, this.secondView);
  }
}
