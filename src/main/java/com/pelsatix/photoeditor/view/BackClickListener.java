/*
 * Sends every click on its view to the activity's onBackPressed, the same path the back key takes.
 */
package com.pelsatix.photoeditor.view;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

    final EffectsBar bar;

    BackClickListener(EffectsBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onClick(View v) {
        this.bar.activity.onBackPressed();
    }
}
