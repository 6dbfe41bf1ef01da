/*
 * Runnable that sets a TextView to GONE, so it also stops taking layout space.
 */
package net.sourceforge.ixvenex.helper;

import android.view.View;
import android.widget.TextView;

final class HideViewRunnable
  implements Runnable
{
  final TextView view;
  
  HideViewRunnable(TextView view)
  {
    this.view = view;
  }
  
  @Override
  public final void run()
  {
    this.view.setVisibility(View.GONE);
  }
}
