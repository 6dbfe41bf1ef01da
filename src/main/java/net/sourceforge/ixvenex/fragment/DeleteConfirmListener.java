/*
 * Runs when the delete dialog is confirmed. It removes the media file from disk first. Only if
 * that succeeds does it remove the matching MediaStore row, broadcast a media scan and show a
 * success toast. Otherwise it shows a failure toast.
 */
package net.sourceforge.ixvenex.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.camera.galaxys10.R;

import java.io.File;

import net.sourceforge.ixvenex.model.MediaItem;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final RightFragment fragment;
    final MediaItem item;

    DeleteConfirmListener(RightFragment fragment, MediaItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        boolean success = new File(this.item.getPath()).delete();
        if(success) {
            if(this.item.isImage()) {
                // The row URI is built by appending the item's id to the image collection URI, so
                // only that single entry is targeted.
                this.fragment.activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(this.item.getId())).build(), "_id!=-1", null);
            }else {
                this.fragment.activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(this.item.getId())).build(), "_id!=-1", null);
            }
        }

        if(success) {
            // Asks the media scanner to rescan the now-missing path so other apps stop listing it.
            Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            scanIntent.setData(Uri.fromFile(new File(this.item.getPath())));
            this.fragment.activity.sendBroadcast(scanIntent);
            com.lb.library.ToastUtil.show(this.fragment.activity, R.string.photoeditor_delete_success);
        }else {
            com.lb.library.ToastUtil.show(this.fragment.activity, R.string.photoeditor_delete_failed);
        }
    }
}
