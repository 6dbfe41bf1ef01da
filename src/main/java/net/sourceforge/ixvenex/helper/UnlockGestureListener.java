/*
 * Handles touches while the screen is locked. Any touch down shows the locked message. A long
 * enough and fast enough fling shows the unlocked message and calls disableLocker on the activity.
 */
package net.sourceforge.ixvenex.helper;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.camera.galaxys10.R;

import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.preview.CameraController;
import net.sourceforge.ixvenex.ui.MessageBox;

public final class UnlockGestureListener
  extends GestureDetector.SimpleOnGestureListener
{
  private MainActivity activity;
  private CameraController cameraController;
  private MessageBox lockIndicator;
  
  public UnlockGestureListener(MainActivity activity, CameraController cameraController, MessageBox lockIndicator)
  {
    this.activity = activity;
    this.cameraController = cameraController;
    this.lockIndicator = lockIndicator;
  }
  
  @Override
  public final boolean onDown(MotionEvent event)
  {
    this.cameraController.showMessage(this.lockIndicator, R.string.screen_is_locked);
    return true;
  }
  
  @Override
  public final boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY)
  {
    try
    {
      ViewConfiguration configuration = ViewConfiguration.get(this.activity);
      // 160 dp converted to pixels and rounded; at density 2.0 that is 320.5, which truncates to
      // 320 px.
      int minDistance = (int)(this.activity.getResources().getDisplayMetrics().density * 160.0F + 0.5F);
      int minVelocity = configuration.getScaledMinimumFlingVelocity();
      float dx = start.getX() - end.getX();
      float dy = start.getY() - end.getY();
      // Unlock only on a long enough and fast enough swipe
      if ((dx * dx + dy * dy > minDistance * minDistance) && (velocityX * velocityX + velocityY * velocityY > minVelocity * minVelocity))
      {
        this.cameraController.showMessage(this.lockIndicator, R.string.unlocked);
        this.activity.disableLocker();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Always returns false, even after unlocking; any exception in the check is only printed.
    return false;
  }
}
