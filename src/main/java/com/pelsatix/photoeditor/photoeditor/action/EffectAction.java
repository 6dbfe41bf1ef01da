package com.pelsatix.photoeditor.photoeditor.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsatix.photoeditor.R;

/**
 * One entry of the action list. This base class is a colour effect: begin shows the picture
 * filtered through its colour matrix, finish keeps it, cancel takes it back. Subclasses change
 * the picture in other ways or put an overlay over the picture while they run.
 */
public class EffectAction extends TextView implements View.OnClickListener {

    private final ColorMatrix colorMatrix;
    private ActionCallback callback;
    private boolean running;
    protected ViewGroup host;
    protected ActionParams params;
    private View overlay;

    public EffectAction(Context context, int label, ColorMatrix colorMatrix) {
        super(context);
        this.colorMatrix = colorMatrix;
        setText(label);
        setGravity(Gravity.CENTER);
        int padding = getResources().getDimensionPixelSize(R.dimen.editor_item_padding);
        setPadding(padding, padding, padding, padding);
        setTextColor(getResources().getColor(R.color.editor_text));
        setBackgroundResource(R.drawable.editor_item_bg);
        setOnClickListener(this);
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void onClick(View v) {
        if (running && repeats()) {
            // The bar ignores taps on the selected action: a repeating action handles them itself.
            params.getPhotoView().setPhoto(apply(params.getPhotoView().getPhoto()));
        } else if (callback != null) {
            callback.onSelect();
        }
    }

    public void begin(ViewGroup host, ActionParams params) {
        this.host = host;
        this.params = params;
        this.running = true;
        onBegin();
    }

    /**
     * Keeps the result, removes the overlay and then runs done (if any) on the main thread.
     */
    public void finish(Runnable done) {
        if (running) {
            onCommit();
            end();
        }
        if (done != null) {
            new Handler(Looper.getMainLooper()).post(done);
        }
    }

    /**
     * Drops the result: the picture is again the one the action began with.
     */
    public void cancel() {
        if (running) {
            params.getPhotoView().setPhoto(params.getImage());
            end();
        }
    }

    private void end() {
        running = false;
        if (overlay != null) {
            host.removeView(overlay);
            overlay = null;
        }
    }

    protected void onBegin() {
        params.getPhotoView().setPhoto(apply(params.getImage()));
    }

    protected void onCommit() {
    }

    protected boolean repeats() {
        return false;
    }

    protected void showOverlay(View view) {
        overlay = view;
        host.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected Bitmap apply(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
