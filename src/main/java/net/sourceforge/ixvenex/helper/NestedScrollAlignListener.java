package net.sourceforge.ixvenex.helper;

import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.ai;
import android.view.View;

/**
 * Refreshes the two indicator views each time the scroll view calls a.
 */
final class NestedScrollAlignListener
  implements ai
{
  final View firstView;
  final View secondView;
  
  NestedScrollAlignListener(View paramView1, View paramView2)
  {
    this.firstView = paramView1;
    this.secondView = paramView2;
  }
  
  /**
   * Same update as NestedScrollAlignListenerAlt.
   */
  @Override
  public final void a(NestedScrollView paramNestedScrollView)
  {
    MediaUtils.updateScrollIndicators(paramNestedScrollView, this.firstView, this.secondView);
  }
}
