/*
 * A non-cancelable spinner dialog that covers a view group while work runs. Creating it disables
 * each direct child of the group, and dismissing it enables them again. Touches that reach the
 * dialog are forwarded to the group, and an exception from show is printed instead of thrown.
 */
package com.pelsatix.photoeditor.view;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelsatix.photoeditor.R;

public final class BusyDialog extends Dialog {

    private final ViewGroup content;

    private BusyDialog(ViewGroup content) {
        super(content.getContext(), R.style.LoadingDialog);
        ProgressBar progressBar = new ProgressBar(content.getContext());
        progressBar.setIndeterminateDrawable(getContext().getResources().getDrawable(R.drawable.progress_spinner));
        addContentView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.content = content;
        // Only direct children are disabled; deeper descendants keep their own enabled state.
        this.setChildrenEnabled(false);
    }

    public static BusyDialog create(ViewGroup view) {
        BusyDialog dialog = new BusyDialog(view);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    private void setChildrenEnabled(boolean enabled) {
        for (int i = 0; i < content.getChildCount(); i++) {
            content.getChildAt(i).setEnabled(enabled);
        }
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        // Enables every direct child, including any that were already disabled before the dialog
        // opened.
        this.setChildrenEnabled(true);
    }

    // Touches on the dialog are passed on to the covered content.
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return this.content.dispatchTouchEvent(event);
    }

    @Override
    public final void show() {
        try {
            // If show throws, the error is only printed, and the children disabled by the
            // constructor stay disabled until dismiss is called.
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
