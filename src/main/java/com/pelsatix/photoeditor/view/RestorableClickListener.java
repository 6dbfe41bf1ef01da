/*
 * Runs the wrapped action on click only while the stored RestorableView is enabled; the clicked
 * view's own state is not checked.
 */
package com.pelsatix.photoeditor.view;

import android.view.View;

final class RestorableClickListener implements View.OnClickListener {

    final RestorableView view;
    final Runnable action;

    RestorableClickListener(RestorableView view, Runnable action) {
        this.view = view;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        if (this.view.isEnabled()) {
            this.action.run();
        }
    }
}
