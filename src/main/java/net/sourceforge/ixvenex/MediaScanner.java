package net.sourceforge.ixvenex;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.List;

import net.sourceforge.ixvenex.helper.MediaUtils;
import net.sourceforge.ixvenex.model.MediaItem;

/**
 * Has new or deleted photos and videos scanned so the gallery and other apps see them, and brings
 * the gallery thumbnail up to date.
 */
public final class MediaScanner {
    private final CameraSession session;
    private final Handler handler = new Handler(Looper.getMainLooper());

    MediaScanner(CameraSession session) {
        this.session = session;
    }

    public void scanFile(final File file, final boolean isImage, boolean isVideo, final boolean updateThumbnail) {
        String mime = isImage ? "image/jpeg" : isVideo ? "video/mp4" : null;
        MediaScannerConnection.scanFile(session.context, new String[]{file.getAbsolutePath()}, new String[]{mime},
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, final Uri uri) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isImage && file.equals(session.lastImageFile))
                                    session.lastImageUri = uri;
                                if (updateThumbnail)
                                    updateThumbnail(true);
                            }
                        });
                    }
                });
        if (updateThumbnail) {
            final boolean deleted = !file.exists();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateThumbnail(deleted);
                }
            });
        }
    }

    /**
     * Shows the newest photo or video on the gallery button. An empty list clears it only when that
     * is known to be right (after a scan or a deletion).
     */
    void updateThumbnail(boolean allowEmpty) {
        List items = MediaUtils.queryMediaList(session.context);
        if (!items.isEmpty())
            session.mainActivity.updateGalleryThumbnail((MediaItem) items.get(0));
        else if (allowEmpty)
            session.mainActivity.updateGalleryThumbnail(null);
    }
}
