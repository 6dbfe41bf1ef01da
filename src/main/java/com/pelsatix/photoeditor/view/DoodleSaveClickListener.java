/*
 * Calls the doodle action's save on each click; unlike the undo, redo and step listeners, it
 * leaves the doodle buttons untouched.
 */
package com.pelsatix.photoeditor.view;

import android.view.View;

import com.pelsatix.photoeditor.photoeditor.action.DoodleAction;

final class DoodleSaveClickListener implements View.OnClickListener {

    final EffectsBar bar;
    final DoodleAction action;

    DoodleSaveClickListener(EffectsBar bar, DoodleAction action) {
        this.bar = bar;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        this.action.save();
    }
}
