/*
 * Runnable that ends the given activity through AndroidUtil.end when it is run.
 */
package net.sourceforge.ixvenex;

import com.lb.library.AndroidUtil;

final class ExitAppRunnable implements Runnable
{
    final MainActivity activity;

    ExitAppRunnable(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    @Override
    public final void run()
    {
        AndroidUtil.end(activity);
    }
}
