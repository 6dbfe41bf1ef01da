package net.sourceforge.ixvenex.helper;

import android.support.v4.widget.NestedScrollView;
import android.view.View;

/**
 * Refreshes the two indicator views each time the scroll view scrolls.
 */
final class ImageDetailScrollListener
  implements NestedScrollView.OnScrollChangeListener
{
  final View firstView;
  final View secondView;
  
  ImageDetailScrollListener(View paramView1, View paramView2)
  {
    this.firstView = paramView1;
    this.secondView = paramView2;
  }
  
  /**
   * Same update as VideoDetailScrollListener.
   */
  @Override
  public final void onScrollChange(NestedScrollView paramNestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
  {
    MediaUtils.updateScrollIndicators(paramNestedScrollView, this.firstView, this.secondView);
  }
}
