/*
 * Runs the editor's bottom bar. It switches between the tool menu and the action list of the
 * chosen tool, and between the default control row and the drawing row. A tool tap from
 * EffectsMenu reaches this bar through ToolSelectionHandler, and loadActions fills the list for
 * the tool's state number. Each action reports taps through an ActionSelectListener, and
 * activeAction marks the chosen one. closeTool cancels and clears all of this again.
 * selectedToolId holds the open tool's menu item id, with 0 meaning the menu is shown. init has to
 * run after inflation and before any tap, because the listeners it installs use the activity and
 * the editor.
 */
package com.pelsatix.photoeditor.view;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsatix.photoeditor.R;
import com.pelsatix.photoeditor.photoeditor.action.CropAction;
import com.pelsatix.photoeditor.photoeditor.action.DoodleAction;
import com.pelsatix.photoeditor.photoeditor.action.EffectAction;
import com.pelsatix.photoeditor.photoeditor.action.FlipAction;
import com.pelsatix.photoeditor.photoeditor.action.RotateAction;
import com.pelsatix.photoeditor.photoeditor.editing.EditorHost;
import com.pelsatix.photoeditor.ui.PhotoEditorActivity;

/**
 * The editor's bottom bar: the tool menu, the action list of the picked tool and the control rows
 * (back, title, done; or the drawing buttons while drawing).
 */
public class EffectsBar extends LinearLayout {

    // Action lists, named by the tags of the menu items.
    static final int STATE_ADJUST = 0;
    /**
     * These numbers match the integer tags of the menu items, which EffectsMenu parses and hands
     * on.
     */
    static final int STATE_FILTER = 1;
    static final int STATE_DRAW = 2;

    PhotoEditorActivity activity;
    /**
     * The action chosen in the list, or null; refreshAction marks only this instance as selected.
     */
    EffectAction activeAction;
    ViewGroup actionsContainer;
    ViewGroup actionHost;
    PhotoView photoView;
    View effectsPanel;
    View menuPanel;
    View menuFooter;
    View defaultControls;
    View defaultControlsBar;
    View drawControls;
    View drawControlsBar;
    /**
     * A menu item view id, or 0 when no tool is open.
     */
    int selectedToolId;
    EffectsMenu menuView;
    private EditorHost editor;
    /**
     * Set only while the drawing list is loaded; the undo, redo and color updates depend on it.
     */
    private DoodleAction doodleAction;

    public EffectsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        actionsContainer = (ViewGroup) findViewById(R.id.actions_container);
        effectsPanel = findViewById(R.id.effects_panel);
        menuPanel = findViewById(R.id.menu_panel);
        menuFooter = findViewById(R.id.menu_footer);
        menuView = (EffectsMenu) findViewById(R.id.menu_view);
        defaultControls = findViewById(R.id.default_controls);
        defaultControlsBar = findViewById(R.id.default_controls_bar);
        drawControls = findViewById(R.id.draw_controls);
        drawControlsBar = findViewById(R.id.draw_controls_bar);
    }

    public void init(PhotoEditorActivity activity, PhotoView photoView, ViewGroup actionHost, EditorHost editor) {
        this.activity = activity;
        this.photoView = photoView;
        this.actionHost = actionHost;
        this.editor = editor;
        // Each pair of back and done buttons, one in the default row and one in the drawing row,
        // gets the same kind of listener, so both rows behave alike.
        menuView.setToolSelectionCallback(new ToolSelectionHandler(this, editor));
        findViewById(R.id.bar_back).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.draw_back).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.bar_done).setOnClickListener(new DoneClickListener(this, editor));
        findViewById(R.id.draw_done).setOnClickListener(new DoneClickListener(this, editor));
    }

    public boolean isToolOpen() {
        return selectedToolId != 0;
    }

    /**
     * Keeps the running action's result behind a spinner; the action list is refreshed once it
     * is done.
     */
    public void commitActiveAction() {
        if (activeAction != null && activeAction.isRunning()) {
            // The busy dialog is shown over the action list and handed to the runnable that finish
            // runs afterwards.
            activeAction.finish(new DialogDismissRunnable(this, BusyDialog.create(actionsContainer)));
        }
    }

    /**
     * Goes back from a tool to the menu: a running action is cancelled, the menu panels and the
     * default controls come back and the tool's menu item is no longer selected. Returns false
     * when no tool was open.
     */
    public boolean closeTool() {
        if (selectedToolId == 0) {
            return false;
        }
        // The running action is cancelled before activeAction is cleared, since afterwards nothing
        // would refer to it.
        if (activeAction != null && activeAction.isRunning()) {
            activeAction.cancel();
        }
        activeAction = null;
        doodleAction = null;
        effectsPanel.setVisibility(View.GONE);
        menuPanel.setVisibility(View.VISIBLE);
        menuFooter.setVisibility(View.VISIBLE);
        drawControls.setVisibility(View.GONE);
        drawControlsBar.setVisibility(View.GONE);
        defaultControls.setVisibility(View.VISIBLE);
        defaultControlsBar.setVisibility(View.VISIBLE);
        // This must come before the next line resets selectedToolId, because it needs the old id
        // to deselect the item.
        menuView.setItemSelected(selectedToolId, false);
        selectedToolId = 0;
        // With id 0, every item whose id is not 0 loses its activated state.
        highlightTool(this, 0);
        ((TextView) defaultControls).setText(R.string.editor_title);
        refreshActions();
        editor.refreshSelection();
        return true;
    }

    void refreshActions() {
        // Posted: the callers change activeAction right after this call.
        post(new ChildrenRefreshRunnable(this));
    }

    void updateDoodleButtons(View clicked) {
        // Outside drawing there is no doodle, and the buttons are left unchanged.
        if (doodleAction != null) {
            findViewById(R.id.doodle_undo).setEnabled(doodleAction.canUndo());
            findViewById(R.id.doodle_redo).setEnabled(doodleAction.canRedo());
            drawControls.setBackgroundColor(doodleAction.getBrushColor());
        }
    }

    void applyToolSelection(int id) {
        View item = menuView.findViewById(id);
        // The title shows the label of the chosen menu item; an item that is not text leaves the
        // title as it was.
        if (item instanceof TextView) {
            ((TextView) defaultControls).setText(((TextView) item).getText());
        }
    }

    static void revealAction(ViewGroup container, EffectAction action) {
        // Scrolls only far enough to bring the action into view. With scrollX 100 and width 300,
        // an action with left edge 50 scrolls to 50, and one with right edge 450 scrolls to 150.
        if (container.getParent() instanceof HorizontalScrollView) {
            HorizontalScrollView scroll = (HorizontalScrollView) container.getParent();
            if (action.getLeft() < scroll.getScrollX()) {
                scroll.smoothScrollTo(action.getLeft(), 0);
            } else if (action.getRight() > scroll.getScrollX() + scroll.getWidth()) {
                scroll.smoothScrollTo(action.getRight() - scroll.getWidth(), 0);
            }
        }
    }

    static void refreshAction(EffectsBar bar, EffectAction action) {
        action.setSelected(action == bar.activeAction);
    }

    static void loadActions(final EffectsBar bar, int state) {
        // The old action views and any doodle reference are dropped first, so nothing from the
        // previous tool stays around.
        bar.actionsContainer.removeAllViews();
        bar.doodleAction = null;
        Context context = bar.getContext();
        if (state == STATE_ADJUST) {
            addAction(bar, new CropAction(context));
            addAction(bar, new RotateAction(context));
            addAction(bar, new FlipAction(context));
        } else if (state == STATE_FILTER) {
            ColorMatrix gray = new ColorMatrix();
            // Saturation 0 turns each pixel gray.
            gray.setSaturation(0);
            addAction(bar, new EffectAction(context, R.string.editor_effect_gray, gray));
            ColorMatrix sepia = new ColorMatrix();
            // Sepia is gray first, then tinted, because postConcat applies the tint after the gray
            // step: red is kept, green is scaled by 0.89 and blue by 0.71.
            sepia.setSaturation(0);
            ColorMatrix tint = new ColorMatrix();
            tint.setScale(1f, 0.89f, 0.71f, 1f);
            sepia.postConcat(tint);
            addAction(bar, new EffectAction(context, R.string.editor_effect_sepia, sepia));
            // Each color channel c becomes 255 - c, and alpha is kept.
            addAction(bar, new EffectAction(context, R.string.editor_effect_negative, new ColorMatrix(new float[]{
                    -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0})));
            // Adds 40 to each color channel.
            addAction(bar, new EffectAction(context, R.string.editor_effect_bright, new ColorMatrix(new float[]{
                    1, 0, 0, 0, 40, 0, 1, 0, 0, 40, 0, 0, 1, 0, 40, 0, 0, 0, 1, 0})));
            // Each channel becomes 1.4 * c - 51, which leaves 127.5 at 127.5 (1.4 * 127.5 = 178.5,
            // then minus 51) and spreads values away from it.
            addAction(bar, new EffectAction(context, R.string.editor_effect_contrast, new ColorMatrix(new float[]{
                    1.4f, 0, 0, 0, -51, 0, 1.4f, 0, 0, -51, 0, 0, 1.4f, 0, -51, 0, 0, 0, 1, 0})));
        } else if (state == STATE_DRAW) {
            final DoodleAction doodle = new DoodleAction(context);
            doodle.setBitmapCallback(new DoodleBitmapCallback(bar, doodle));
            doodle.setOnChange(new Runnable() {
                @Override
                public void run() {
                    bar.updateDoodleButtons(null);
                }
            });
            // Binding the buttons on each load ties them to the doodle just made and replaces the
            // listeners of any earlier one.
            bar.findViewById(R.id.doodle_undo).setOnClickListener(new DoodleUndoClickListener(bar, doodle));
            bar.findViewById(R.id.doodle_redo).setOnClickListener(new DoodleRedoClickListener(bar, doodle));
            bar.findViewById(R.id.doodle_clear).setOnClickListener(new DoodleClearClickListener(bar, doodle));
            bar.findViewById(R.id.doodle_save).setOnClickListener(new DoodleSaveClickListener(bar, doodle));
            bar.findViewById(R.id.doodle_step).setOnClickListener(new DoodleStepClickListener(bar, doodle));
            bar.doodleAction = doodle;
            addAction(bar, doodle);
            // Drawing starts at once: the list holds nothing else to pick.
            doodle.onClick(doodle);
        }
        // Posted, so the selected marks are set after the caller has chosen activeAction.
        bar.refreshActions();
    }

    private static void addAction(EffectsBar bar, EffectAction action) {
        // The callback is set before the view joins the list, so every action in the list reports
        // its taps to this bar.
        action.setCallback(new ActionSelectListener(bar, action));
        bar.actionsContainer.addView(action);
    }

    static void highlightTool(EffectsBar bar, int id) {
        for (int i = 0; i < bar.menuView.getChildCount(); i++) {
            View item = bar.menuView.getChildAt(i);
            // Only the item with the given id is activated; all the others are cleared.
            item.setActivated(item.getId() == id);
        }
    }
}
