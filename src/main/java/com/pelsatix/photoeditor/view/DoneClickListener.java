/*
 * Handles the done control: with a crop action active it clicks the crop apply button and notifies
 * the editor, and otherwise it ends editing through the activity.
 */
package com.pelsatix.photoeditor.view;

import android.view.View;

import com.pelsatix.photoeditor.R;
import com.pelsatix.photoeditor.photoeditor.editing.EditorHost;
import com.pelsatix.photoeditor.photoeditor.action.CropAction;

final class DoneClickListener implements View.OnClickListener {

    final EffectsBar bar;
    final EditorHost editor;

    DoneClickListener(EffectsBar bar, EditorHost editor) {
        this.bar = bar;
        this.editor = editor;
    }

    @Override
    public final void onClick(View v) {
        if (this.bar.activeAction instanceof CropAction) {
            // callOnClick runs the apply button's listener directly, and the early return keeps
            // editing open after the crop is applied.
            this.bar.activity.findViewById(R.id.crop_apply).callOnClick();
            this.editor.onCropApplied();
            return;
        }
        this.bar.activity.finishEditing();
    }
}
