/*
 * Handles the rename dialog's confirm button. It trims the typed name and rejects it if nothing is
 * left once whitespace is stripped. It also rejects it if any adapter item has the same title,
 * ignoring case, and the same extension. Otherwise it sets the new title, renames the media
 * through MediaUtils and dismisses the dialog.
 */
package net.sourceforge.ixvenex.fragment;

import android.view.View;
import android.widget.EditText;

import com.camera.galaxys10.R;

import java.util.Iterator;

import net.sourceforge.ixvenex.helper.MediaUtils;
import net.sourceforge.ixvenex.model.MediaItem;

final class RenameClickListener implements View.OnClickListener {
    final RightFragment fragment;
    final EditText nameField;
    final MediaItem item;
    final android.support.v7.app.AlertDialog dialog;

    RenameClickListener(RightFragment fragment, EditText nameField, MediaItem item, android.support.v7.app.AlertDialog dialog) {
        this.fragment = fragment;
        this.nameField = nameField;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        String title = this.nameField.getText().toString().trim();
        // A name made only of spaces, such as three spaces, is treated as empty and rejected here.
        if(!MediaUtils.stripWhitespace(title).equals("")) {
            // The scan also covers the item being renamed, so re-entering its own current title
            // with its extension is rejected too.
            Iterator it = this.fragment.pagerAdapter.getItems().iterator();

            // Reject the new name if another item already has the same title and extension
            MediaItem tempItem;
            do {
                if(!it.hasNext()) {
                    // Only reached once no item in the adapter matched.
                    this.item.setTitle(title);
                    MediaUtils.renameMedia(this.item, title, this.fragment.activity);
                    this.dialog.dismiss();
                    return;
                }
                tempItem = (MediaItem)it.next();
            } while(!tempItem.getTitle().equalsIgnoreCase(title) || !this.item.getExtension().equalsIgnoreCase(tempItem.getExtension()));

            // On rejection the dialog stays open so the user can edit the name.
            com.lb.library.k.b(this.nameField, this.fragment.activity);
            com.lb.library.ToastUtil.show(this.fragment.activity, R.string.fail_to_rename);
        }else {
            com.lb.library.k.b(this.nameField, this.fragment.activity);
            com.lb.library.ToastUtil.show(this.fragment.activity, R.string.name_is_empty);
        }
    }
}
