package com.common.view.attr;

import com.camera.galaxys10.R;

/**
 * Attribute arrays of the app's custom preference widgets.
 */
public final class Styleable {
    /**
     * Index 0 is the row title text of MyListPreference.
     */
    public static final int[] LIST_PREFERENCE = R.styleable.MyListPreference;

    private Styleable() {
    }
}
