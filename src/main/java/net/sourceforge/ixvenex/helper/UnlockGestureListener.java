package net.sourceforge.ixvenex.helper;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.camera.galaxys10.R;

import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.preview.CameraController;
import net.sourceforge.ixvenex.ui.MessageBox;

/**
 * Shown while the screen is locked: any touch repeats the lock message, and only a long, fast
 * swipe unlocks.
 */
public final class UnlockGestureListener
  extends GestureDetector.SimpleOnGestureListener
{
  private MainActivity activity;
  private CameraController cameraController;
  private MessageBox lockIndicator;
  
  public UnlockGestureListener(MainActivity paramMainActivity, CameraController paramCameraController, MessageBox paramMessageBox)
  {
    this.activity = paramMainActivity;
    this.cameraController = paramCameraController;
    this.lockIndicator = paramMessageBox;
  }
  
  /**
   * Must return true, or GestureDetector drops the rest of the gesture and onFling never fires.
   */
  @Override
  public final boolean onDown(MotionEvent paramMotionEvent)
  {
    this.cameraController.showMessage(this.lockIndicator, R.string.screen_is_locked);
    return true;
  }
  
  @Override
  public final boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
  {
    try
    {
      ViewConfiguration localViewConfiguration = ViewConfiguration.get(this.activity);
      // 160 dp in pixels, rounded; at density 2.0 that is 320 px.
      int i = (int)(this.activity.getResources().getDisplayMetrics().density * 160.0F + 0.5F);
      int j = localViewConfiguration.getScaledMinimumFlingVelocity();
      float f1 = paramMotionEvent1.getX() - paramMotionEvent2.getX();
      float f2 = paramMotionEvent1.getY() - paramMotionEvent2.getY();
      // Unlock only on a long enough and fast enough swipe
      if ((f1 * f1 + f2 * f2 > i * i) && (paramFloat1 * paramFloat1 + paramFloat2 * paramFloat2 > j * j))
      {
        this.cameraController.showMessage(this.lockIndicator, R.string.unlocked);
        this.activity.disableLocker();
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    // Always false, whether or not it unlocked.
    return false;
  }
}
