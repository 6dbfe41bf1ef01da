/*
 * Starts or stops a pulsing highlight on the activity's gallery view. One ValueAnimator stored on
 * the activity is shared across runs, and each of its frames goes to a GalleryColorUpdateListener.
 */
package net.sourceforge.ixvenex;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;

final class GalleryHighlightRunnable implements Runnable
{
    final MainActivity activity;
    final boolean highlight;

    GalleryHighlightRunnable(MainActivity mainactivity, boolean flag)
    {
        activity = mainactivity;
        highlight = flag;
    }

    @Override
    public final void run()
    {
        if(highlight)
        {
            // The animator is created once and then reused: white fading between alpha 200 and 63,
            // reversing forever, 500 ms in each direction.
            if(activity.valueAnimator == null)
            {
                activity.valueAnimator = ValueAnimator.ofInt(new int[] {
                    Color.argb(200, 255, 255, 255), Color.argb(63, 255, 255, 255)
                });
                activity.valueAnimator.setEvaluator(new ArgbEvaluator());
                activity.valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
                activity.valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
                activity.valueAnimator.setDuration(500L);
            }
            // Clearing the listeners first keeps repeated highlight runs from stacking several
            // updaters on the shared animator.
            activity.valueAnimator.removeAllUpdateListeners();
            activity.valueAnimator.addUpdateListener(new GalleryColorUpdateListener(this));
            activity.valueAnimator.start();
        } else
        if(activity.valueAnimator != null)
            activity.valueAnimator.cancel();
        // This runs in both branches; when highlighting, the animator's next frame sets the filter
        // again.
        activity.gallery.setColorFilter(null);
    }
}
