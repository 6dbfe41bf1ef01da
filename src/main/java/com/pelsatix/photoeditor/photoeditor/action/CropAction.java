/*
 * Opens with an overlay holding a CropFrameView sized to the starting picture and a button with
 * the crop_apply id. Each press of the button cuts the picture currently shown to the frame's
 * rectangle and resets the frame to the new size, so crops can follow one another. The id lets
 * other code find the button and press it.
 */
package com.pelsatix.photoeditor.photoeditor.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.pelsatix.photoeditor.R;

/**
 * Puts a crop frame over the picture. The frame's crop_apply button cuts the picture to the
 * frame, after which the frame takes in the whole cut picture again.
 */
public class CropAction extends EffectAction {

    /**
     * Created in onBegin and read by crop, so crop only works after begin.
     */
    private CropFrameView frameView;

    public CropAction(Context context) {
        // With no colour matrix, onBegin is overridden so the base class never filters the picture
        // here.
        super(context, R.string.editor_crop, null);
    }

    @Override
    protected void onBegin() {
        FrameLayout overlay = new FrameLayout(getContext());
        frameView = new CropFrameView(getContext());
        frameView.setImageSize(params.getImage().getWidth(), params.getImage().getHeight());
        overlay.addView(frameView);
        Button apply = new Button(getContext());
        apply.setId(R.id.crop_apply);
        apply.setText(R.string.editor_crop);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        overlay.addView(apply, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        showOverlay(overlay);
    }

    private void crop() {
        // Takes the shown photo rather than params.getImage(), so a second press cuts the previous
        // cut; the frame was resized to that cut, which keeps the rectangle inside it.
        Bitmap photo = params.getPhotoView().getPhoto();
        Rect rect = frameView.getCropRect();
        Bitmap result = Bitmap.createBitmap(photo, rect.left, rect.top, rect.width(), rect.height());
        params.getPhotoView().setPhoto(result);
        frameView.setImageSize(result.getWidth(), result.getHeight());
    }
}
