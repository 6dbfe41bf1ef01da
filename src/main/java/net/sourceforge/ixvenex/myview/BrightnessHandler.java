/*
 * Bound to the main looper, so the bar is hidden on the UI thread whichever thread sends the
 * message; other what values are ignored.
 */
package net.sourceforge.ixvenex.myview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * Hides the pager's brightness bar: message 1 hides it, message 2 cancels a pending hide.
 */
final class BrightnessHandler extends Handler {
    private final MyViewpager viewPager;

    BrightnessHandler(MyViewpager viewPager) {
        super(Looper.getMainLooper());
        this.viewPager = viewPager;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 1) {
            viewPager.mainActivity.ll_brightness.setVisibility(View.GONE);
        } else if (message.what == 2) {
            // Only queued hide messages are dropped; a bar already hidden stays hidden.
            removeMessages(1);
        }
    }
}
