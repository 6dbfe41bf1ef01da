/*
 * An image view whose picture is moved and scaled by a GestureController. Touch events go to the
 * controller, and applyMatrix copies a GestureEvent's transform into the image matrix, which takes
 * effect because the scale type is MATRIX. The controller's settings track the padded content size
 * on resize and the drawable's intrinsic size on each image change. A DrawDecorator wraps every
 * draw pass.
 */
package net.sourceforge.ixvenex.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.sourceforge.ixvenex.gesture.DrawDecorator;
import net.sourceforge.ixvenex.gesture.GestureController;
import net.sourceforge.ixvenex.gesture.GestureEvent;
import net.sourceforge.ixvenex.gesture.GestureSettings;
import net.sourceforge.ixvenex.option.OptionPanel;

public class GestureImageView extends AppCompatImageView {

    private final DrawDecorator overlay = new DrawDecorator(this);

    private GestureController controller;
    private final Matrix imageMatrix = new Matrix();
    private final OptionPanel optionPanel = new OptionPanel();

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // setImageDrawable can run from the superclass constructor before this body does, so both
        // places go through ensureController, which creates the controller only once.
        ensureController();
        controller.addListener(new GestureBridge(this));
        this.setScaleType(ScaleType.MATRIX);
    }

    private void ensureController() {
        if (controller == null) {
            controller = new GestureController(this);
        }
    }

    protected final void applyMatrix(GestureEvent event) {
        // The same imageMatrix is filled for every event and then applied.
        event.get(imageMatrix);
        setImageMatrix(imageMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        // The decorator hooks run around the whole draw pass, background included.
        overlay.beforeDraw(canvas);
        super.draw(canvas);
        overlay.afterDraw(canvas);
    }

    public final GestureController getController() {
        return controller;
    }

    public final OptionPanel getOptionPanel() {
        return optionPanel;
    }

    public final void reset() {
        if (controller != null) {
            controller.resetState();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The viewport is the view size minus padding. updateState runs afterward so the
        // controller works with the new viewport.
        controller.getSettings().setViewport(
                (w - this.getPaddingLeft() - this.getPaddingRight()),
                (h - this.getPaddingTop() - this.getPaddingBottom()));
        controller.updateState();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return controller.onTouch(this, event);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        ensureController();
        GestureSettings state = controller.getSettings();
        int oldw = state.getImageW();
        int oldh = state.getImageH();
        if (drawable == null) {
            state.setImage(0, 0);
        }
        else {
            // Drawables without an intrinsic size report -1 and are sized to the viewport instead.
            // resetState runs only when the image size changes, so replacing a 1080x720 image with
            // another 1080x720 one skips the reset.
            if (drawable.getIntrinsicWidth() == -1 || drawable.getIntrinsicHeight() == -1) {
                state.setImage(state.getViewportW(), state.getViewportH());
            }
            else {
                state.setImage(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
        }
        if (oldw != state.getImageW() || oldh != state.getImageH()) {
            controller.resetState();
        }
    }

    @Override
    public void setImageResource(int resId) {
        Context context = getContext();
        // Context.getDrawable exists from API 21; older versions use the Resources call. The
        // result goes through setImageDrawable so the controller's sizes update.
        Drawable drawable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? context.getDrawable(resId) : context.getResources().getDrawable(resId);
        setImageDrawable(drawable);
    }

}
