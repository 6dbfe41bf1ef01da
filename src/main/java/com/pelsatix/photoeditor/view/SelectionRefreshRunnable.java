/*
 * Calls refreshSelection on the handler's editor; ToolSelectionHandler posts it to the menu view,
 * so it runs after the current selection handling returns.
 */
package com.pelsatix.photoeditor.view;

final class SelectionRefreshRunnable implements Runnable {

    final ToolSelectionHandler handler;

    SelectionRefreshRunnable(ToolSelectionHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.editor.refreshSelection();
    }
}
