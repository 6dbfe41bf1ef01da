/*
 * Runnable holding a TextView and a string, and setting that text whenever it runs.
 */
package net.sourceforge.ixvenex.helper;

import android.widget.TextView;

final class SetTextRunnable
  implements Runnable
{
  final String text;
  final TextView view;
  
  SetTextRunnable(TextView view, String text)
  {
    this.view = view;
    this.text = text;
  }
  
  @Override
  public final void run()
  {
    this.view.setText(this.text);
  }
}
