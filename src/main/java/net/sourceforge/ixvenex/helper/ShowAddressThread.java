/*
 * Each instance runs once, after its creator calls start; its fields are final and set before
 * start, so the new thread sees them filled.
 */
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
  
  ShowAddressThread(Activity activity, float latitude, float longitude, TextView view)
  {
    this.activity = activity;
    this.latitude = latitude;
    this.longitude = longitude;
    this.view = view;
  }
  
  @Override
  public final void run()
  {
    // This does nothing here, since no Runnable was handed to the Thread constructor.
    super.run();
    MediaUtils.showAddress(this.activity, this.latitude, this.longitude, this.view);
  }
}
