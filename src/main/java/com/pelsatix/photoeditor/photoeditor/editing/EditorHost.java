package com.pelsatix.photoeditor.photoeditor.editing;

/**
 * The editor behind the effects bar.
 */
public interface EditorHost {

    /**
     * Called right after the crop frame was applied to the picture.
     */
    void onCropApplied();

    /**
     * Called after a tool of the menu was picked and the bar shows it.
     */
    void refreshSelection();
}
