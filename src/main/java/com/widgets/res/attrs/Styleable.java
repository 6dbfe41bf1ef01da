package com.widgets.res.attrs;

import com.camera.galaxys10.R;

/**
 * Attribute arrays of the custom widgets. Each is the generated styleable array, whose order is
 * the index order the widgets read (see res/values/views.xml).
 */
public final class Styleable {
    public static final int[] circleImageView = R.styleable.CircleImageView;
    public static final int[] circleIndicator = R.styleable.CircleIndicator;
    public static final int[] multiStateToggleButton = R.styleable.MultiStateToggleButton;

    private Styleable() {
    }
}
