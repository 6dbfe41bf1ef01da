// Stand-in for the outside utility library com.lb.library (in-house, not published): shows the soft keyboard for an edit field.
package com.lb.library;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class KeyboardUtil {

    private KeyboardUtil() {
    }

    /**
     * Callers show their dialog after this call, so the keyboard is asked for a moment later, when
     * the field can take the focus.
     */
    public static void showSoftInput(final EditText editText, Context context) {
        final InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }
}
