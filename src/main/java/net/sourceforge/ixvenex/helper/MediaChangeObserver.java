package net.sourceforge.ixvenex.helper;

import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Handler;

import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.fragment.RightFragment;

/**
 * Reloads the gallery when the media store changes. MediaStore sends changes in bursts, so the
 * reload waits until no change came for a short while.
 */
public final class MediaChangeObserver extends ContentObserver implements Runnable {

    private static final long RELOAD_DELAY = 300L;

    private final MainActivity activity;
    private final Handler handler;

    public MediaChangeObserver(MainActivity activity) {
        this(activity, new Handler());
    }

    private MediaChangeObserver(MainActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        handler.removeCallbacks(this);
        handler.postDelayed(this, RELOAD_DELAY);
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        new LoadMediaTask((RightFragment) activity.fragments.get(2)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity);
    }
}
