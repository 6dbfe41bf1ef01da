/*
 * Reacts to a tool picked in the effects menu by switching the bar's panels, loading that tool's
 * actions for the given state and highlighting it. The draw tool also swaps the default controls
 * for the drawing controls. The special and external tools hand off to the activity after loading,
 * which requires the bar's context to be a PhotoEditorActivity. Every id then records the selected
 * id, applies it to the bar and posts a selection refresh to the menu view.
 */
package com.pelsatix.photoeditor.view;

import android.view.View;

import com.pelsatix.photoeditor.R;
import com.pelsatix.photoeditor.photoeditor.editing.EditorHost;
import com.pelsatix.photoeditor.ui.PhotoEditorActivity;

final class ToolSelectionHandler implements ToolSelectionCallback {

    final EffectsBar bar;
    final EditorHost editor;

    ToolSelectionHandler(EffectsBar bar, EditorHost editor) {
        this.bar = bar;
        this.editor = editor;
    }

    @Override
    public final boolean onToolSelected(boolean checked, int id, int state) {
        // The three toggle ids are only highlighted. Every other id loads actions for state.
        if (id != R.id.menu_toggle_alt && id != R.id.menu_toggle_extra && id != R.id.menu_toggle) {
            if (id == R.id.menu_draw) {
                // Draw and the final branch show the effects panel and hide the menu panel and
                // footer; the special and external branches leave panel visibility as it is.
                this.bar.effectsPanel.setVisibility(View.VISIBLE);
                this.bar.menuPanel.setVisibility(View.GONE);
                this.bar.menuFooter.setVisibility(View.GONE);
                EffectsBar.loadActions(this.bar, state);
                EffectsBar.highlightTool(this.bar, id);
            } else if (id == R.id.menu_special) {
                EffectsBar.loadActions(this.bar, state);
                EffectsBar.highlightTool(this.bar, id);
                ((PhotoEditorActivity) this.bar.getContext()).handleSpecialTool();
            } else if (id == R.id.menu_external) {
                EffectsBar.loadActions(this.bar, state);
                EffectsBar.highlightTool(this.bar, id);
                ((PhotoEditorActivity) this.bar.getContext()).handleExternalTool();
            } else {
                // Ids that match no named tool are loaded but not highlighted.
                this.bar.effectsPanel.setVisibility(View.VISIBLE);
                this.bar.menuPanel.setVisibility(View.GONE);
                this.bar.menuFooter.setVisibility(View.GONE);
                EffectsBar.loadActions(this.bar, state);
            }
        } else {
            EffectsBar.highlightTool(this.bar, id);
        }
        // Checked after the branch; other ids leave the default and draw controls as they are.
        if (id == R.id.menu_draw) {
            this.bar.defaultControls.setVisibility(View.GONE);
            this.bar.defaultControlsBar.setVisibility(View.GONE);
            this.bar.drawControls.setVisibility(View.VISIBLE);
            this.bar.drawControlsBar.setVisibility(View.VISIBLE);
        }
        // Stored before applyToolSelection, which receives the same id.
        this.bar.selectedToolId = id;
        this.bar.applyToolSelection(id);
        this.bar.menuView.post(new SelectionRefreshRunnable(this));
        // The new selected state is the opposite of checked. ToolSelectionRunnable passes it to
        // setItemSelected.
        return !checked;
    }
}
