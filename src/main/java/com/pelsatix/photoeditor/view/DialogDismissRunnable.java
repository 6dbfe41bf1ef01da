/*
 * Finishes a busy phase by dismissing the dialog, refreshing the bar's actions, preparing the
 * activity and clearing the active action, then running onDone if it is set.
 */
package com.pelsatix.photoeditor.view;

final class DialogDismissRunnable implements Runnable {

    final EffectsBar bar;
    final BusyDialog dialog;

    final Runnable onDone;

    DialogDismissRunnable(EffectsBar bar, BusyDialog dialog) {
        this.bar = bar;
        this.dialog = dialog;
        this.onDone = null;
    }

    @Override
    public final void run() {
        this.dialog.dismiss();
        this.bar.refreshActions();
        this.bar.activity.prepareForAction();
        // Cleared only after refreshActions and prepareForAction have run.
        this.bar.activeAction = null;
        if (this.onDone != null) {
            this.onDone.run();
        }
    }

}
