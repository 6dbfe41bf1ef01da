package com.pelsatix.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The tool menu. Its children are the tool items; an item's tag holds the number of the action
 * list it opens. A tap is handed to the selection callback on the next pass of the main loop.
 */
public class EffectsMenu extends LinearLayout implements View.OnClickListener {

    private ToolSelectionCallback callback;

    public EffectsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
    }

    public void setToolSelectionCallback(ToolSelectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            int state = v.getTag() == null ? 0 : Integer.parseInt(v.getTag().toString());
            post(new ToolSelectionRunnable(this, v.getId(), callback, state));
        }
    }

    public void setItemSelected(int id, boolean selected) {
        findViewById(id).setSelected(selected);
    }
}
