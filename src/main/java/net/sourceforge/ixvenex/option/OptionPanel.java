package net.sourceforge.ixvenex.option;

import net.sourceforge.ixvenex.options.CameraOptions;

/**
 * The actions a gallery page offers for its item: its adapter holds the image or video mode, its
 * listener says which actions are enabled.
 */
public final class OptionPanel {

    private final OptionAdapter adapter = new OptionAdapter();
    private CameraOptions listener;

    public OptionAdapter getAdapter() {
        return adapter;
    }

    public void setListener(CameraOptions listener) {
        this.listener = listener;
    }
}
