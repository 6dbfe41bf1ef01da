/*
 * Parses latitude and longitude text off the calling thread and passes the two numbers to
 * MediaUtils.showAddress with the target view.
 */
package net.sourceforge.ixvenex.helper;

import android.app.Activity;
import android.widget.TextView;

final class ParseCoordinatesThread
  extends Thread
{
  final Activity activity;
  final String latitudeText;
  final String longitudeText;
  final TextView view;
  
  ParseCoordinatesThread(Activity activity, String latitudeText, String longitudeText, TextView view)
  {
    this.activity = activity;
    this.latitudeText = latitudeText;
    this.longitudeText = longitudeText;
    this.view = view;
  }
  
  @Override
  public final void run()
  {
    super.run();
    try
    {
      double d1 = Double.parseDouble(this.latitudeText);
      double d2 = Double.parseDouble(this.longitudeText);
      MediaUtils.showAddress(this.activity, d1, d2, this.view);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
