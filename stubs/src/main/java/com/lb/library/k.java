// Stand-in for the outside utility library com.lb.library (in-house, not published): hides the soft keyboard (the library ships this class under the short name k).
package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class k {

    private k() {
    }

    public static void b(EditText editText, Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
