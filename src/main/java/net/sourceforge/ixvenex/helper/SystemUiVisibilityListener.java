package net.sourceforge.ixvenex.helper;

import android.os.Build;
import android.view.View;

final class SystemUiVisibilityListener
  implements View.OnSystemUiVisibilityChangeListener
{
  final View view;
  
  SystemUiVisibilityListener(View paramView)
  {
    this.view = paramView;
  }
  
  /**
   * Sets the flags again on every change, so hidden bars go back to hidden.
   */
  @Override
  public final void onSystemUiVisibilityChange(int paramInt)
  {
    // 0x1000 is the immersive-sticky flag, which only exists from API 19.
    if (Build.VERSION.SDK_INT >= 19) {
      this.view.setSystemUiVisibility(0x1000 | 0x100 | 0x4);
    } else {
      this.view.setSystemUiVisibility(0x100 | 0x4);
    }
  }
}
