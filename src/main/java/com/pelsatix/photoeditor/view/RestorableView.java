package com.pelsatix.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A button whose action runs only while it is enabled.
 */
public class RestorableView extends TextView {

    public RestorableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAction(Runnable action) {
        setOnClickListener(new RestorableClickListener(this, action));
    }
}
