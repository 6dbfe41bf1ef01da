/*
 * Reapplies fullscreen flags on every system UI visibility change, whatever the new value, so the
 * bars are hidden again.
 */
package net.sourceforge.ixvenex.helper;

import android.os.Build;
import android.view.View;

final class SystemUiVisibilityListener
  implements View.OnSystemUiVisibilityChangeListener
{
  final View view;
  
  SystemUiVisibilityListener(View view)
  {
    this.view = view;
  }
  
  @Override
  public final void onSystemUiVisibilityChange(int visibility)
  {
    // Immersive sticky mode exists only from API 19, so older versions get just the stable-layout
    // and fullscreen flags.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      this.view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
    } else {
      this.view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
  }
}
