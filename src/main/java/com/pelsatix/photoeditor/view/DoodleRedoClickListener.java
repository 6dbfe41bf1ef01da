/*
 * Calls the doodle action's redo on click, then updateDoodleButtons with the clicked view, so the
 * buttons are refreshed only after the redo has run.
 */
package com.pelsatix.photoeditor.view;

import android.view.View;

import com.pelsatix.photoeditor.photoeditor.action.DoodleAction;

final class DoodleRedoClickListener implements View.OnClickListener {

    final EffectsBar bar;
    final DoodleAction action;

    DoodleRedoClickListener(EffectsBar bar, DoodleAction action) {
        this.bar = bar;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        this.action.redo();
        this.bar.updateDoodleButtons(v);
    }
}
