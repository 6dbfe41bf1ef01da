/*
 * Keeps two indicator views in step with a NestedScrollView's scrolling, through the same
 * MediaUtils call that ImageDetailScrollListener and ScrollIndicatorRunnable make.
 */
package net.sourceforge.ixvenex.helper;

import android.support.v4.widget.NestedScrollView;
import android.view.View;

/**
 * Refreshes the two indicator views each time the scroll view scrolls.
 */
final class VideoDetailScrollListener
  implements NestedScrollView.OnScrollChangeListener
{
  final View firstView;
  final View secondView;
  
  VideoDetailScrollListener(View firstView, View secondView)
  {
    this.firstView = firstView;
    this.secondView = secondView;
  }
  
  @Override
  public final void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
  {
    // The offsets are not used; only the scroll view is handed on.
    MediaUtils.updateScrollIndicators(scrollView, this.firstView, this.secondView);
  }
}
