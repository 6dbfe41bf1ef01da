/*
 * Click listener that dismisses the dialog it was built with; the clicked view itself is ignored.
 */
package net.sourceforge.ixvenex.helper;

import android.view.View;

import net.sourceforge.ixvenex.dialog.SizedDialog;

final class DismissDialogListener
  implements View.OnClickListener
{
  final SizedDialog dialog;
  
  DismissDialogListener(SizedDialog dialog)
  {
    this.dialog = dialog;
  }
  
  @Override
  public final void onClick(View view)
  {
    this.dialog.dismiss();
  }
}
