/*
 * Scan-completion callback for MediaScannerConnection; it holds the activity but does nothing when
 * a scan finishes.
 */
package net.sourceforge.ixvenex;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener
{
    final MainActivity activity;

    MediaScanListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    @Override
    public final void onScanCompleted(String s, Uri uri)
    {
    }
}
