/*
 * Called with a tool id and state; the returned boolean becomes the menu item's selected state.
 */
package com.pelsatix.photoeditor.view;

public interface ToolSelectionCallback {

    boolean onToolSelected(boolean checked, int id, int state);
}
