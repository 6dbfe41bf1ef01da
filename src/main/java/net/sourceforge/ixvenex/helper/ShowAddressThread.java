package net.sourceforge.ixvenex.helper;

import android.app.Activity;
import android.widget.TextView;

/**
 * Calls MediaUtils.showAddress off the UI thread with coordinates fixed at construction.
 */
final class ShowAddressThread
  extends Thread
{
  final Activity activity;
  final float latitude;
  final float longitude;
  final TextView view;
  
  ShowAddressThread(Activity paramActivity, float paramFloat1, float paramFloat2, TextView paramTextView)
  {
    this.activity = paramActivity;
    this.latitude = paramFloat1;
    this.longitude = paramFloat2;
    this.view = paramTextView;
  }
  
  @Override
  public final void run()
  {
    super.run();
    MediaUtils.showAddress(this.activity, this.latitude, this.longitude, this.view);
  }
}
