package net.sourceforge.ixvenex.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.sourceforge.ixvenex.helper.MediaStorage;
import net.sourceforge.ixvenex.model.MediaItem;

/**
 * Saves a mirrored copy of the photo on screen into the camera folder and has it scanned, so the
 * gallery lists it first. The copy is the photo as shown (its rotation applied), flipped left to
 * right or top to bottom.
 */
final class ImageSaveThread extends Thread {
    private final Context context;
    private final MediaItem item;
    private final boolean horizontal;

    ImageSaveThread(RightFragment fragment, boolean horizontal) {
        this.context = fragment.activity.getApplicationContext();
        this.item = (MediaItem) fragment.items.get(fragment.currentPosition);
        this.horizontal = horizontal;
    }

    @Override
    public final void run() {
        Bitmap source = BitmapFactory.decodeFile(item.getPath());
        if (source == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(item.getRotation());
        if (horizontal) {
            matrix.postScale(-1f, 1f);
        } else {
            matrix.postScale(1f, -1f);
        }
        Bitmap flipped = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        File file = new File(MediaStorage.cameraDir, item.getName() + "_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            flipped.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The scan adds the copy to the media store; the gallery's observer then reloads.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
    }
}
