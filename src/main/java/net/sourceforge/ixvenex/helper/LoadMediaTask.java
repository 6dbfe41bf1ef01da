package net.sourceforge.ixvenex.helper;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.fragment.RightFragment;
import net.sourceforge.ixvenex.model.MediaItem;

/**
 * Reads the camera folder's media off the UI thread, then hands the list to the gallery page and
 * the newest item to the camera page's thumbnail.
 */
public final class LoadMediaTask extends AsyncTask<Context, Void, ArrayList<MediaItem>> {

    /** Loads are made on the UI thread and run side by side; a list older than the one shown is dropped. */
    private static int made;
    private static int shown;

    private final RightFragment fragment;
    private final int order = ++made;

    public LoadMediaTask(RightFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected ArrayList<MediaItem> doInBackground(Context... params) {
        return MediaUtils.queryMediaList(params[0]);
    }

    @Override
    protected void onPostExecute(ArrayList<MediaItem> list) {
        // The page's views may not exist yet, or may be gone.
        if (fragment.pagerAdapter == null || fragment.getActivity() == null || order < shown) {
            return;
        }
        shown = order;
        fragment.pagerAdapter.updateItems(list);
        // With no media the thumbnail shows the default icon and the gallery page closes.
        ((MainActivity) fragment.getActivity()).updateGalleryThumbnail(list.isEmpty() ? null : list.get(0));
    }
}
