package com.pelsatix.photoeditor.photoeditor.action;

/**
 * Told when an action is tapped in the action list.
 */
public interface ActionCallback {

    void onSelect();
}
