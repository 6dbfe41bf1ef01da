/*
 * Runs a deferred tool selection on the menu: if the item with this id is not yet selected, it
 * asks the handler and marks the item with the returned value.
 */
package com.pelsatix.photoeditor.view;

final class ToolSelectionRunnable implements Runnable {
    final EffectsMenu menu;
    final int id;
    final ToolSelectionCallback handler;
    final int state;

    ToolSelectionRunnable(EffectsMenu menu, int id, ToolSelectionCallback handler, int state) {
        this.menu = menu;
        this.id = id;
        this.handler = handler;
        this.state = state;
    }

    @Override
    public final void run() {
        boolean selected = this.menu.findViewById(this.id).isSelected();
        // Items that are already selected are skipped. Otherwise selected is false, so
        // ToolSelectionHandler returns true and the item becomes selected.
        if (!selected) {
            this.menu.setItemSelected(this.id, this.handler.onToolSelected(selected, this.id, this.state));
        }
    }
}
