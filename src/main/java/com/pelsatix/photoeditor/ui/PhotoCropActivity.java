/*
 * Opens the picture through PhotoEditorActivity.open, which ends the activity on failure, and
 * starts a CropAction over it. Save first presses the frame's apply button, so the picture is cut
 * to the frame as drawn, and then saves the shown picture. Only a successful save ends with
 * RESULT_OK; otherwise the screen stays.
 */
package com.pelsatix.photoeditor.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.pelsatix.photoeditor.R;
import com.pelsatix.photoeditor.photoeditor.action.ActionParams;
import com.pelsatix.photoeditor.photoeditor.action.CropAction;
import com.pelsatix.photoeditor.view.PhotoView;

/**
 * Crops the picture given as file:// data with a frame and saves the cut as a new JPEG into the
 * save folder.
 */
public class PhotoCropActivity extends Activity {

    private PhotoView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop);
        photoView = (PhotoView) findViewById(R.id.photo_view);
        Bitmap bitmap = PhotoEditorActivity.open(this, photoView, getIntent().getData() == null ? null : getIntent().getData().getPath());
        if (bitmap != null) {
            // Only with a picture; otherwise open has already ended the activity.
            new CropAction(this).begin((ViewGroup) findViewById(R.id.action_host), new ActionParams(bitmap, photoView));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        photoView.onResume();
    }

    @Override
    protected void onPause() {
        photoView.onPause();
        super.onPause();
    }

    public void onCancelClick(View view) {
        finish();
    }

    public void onSaveClick(View view) {
        // Pressing apply in code runs the crop; if the user already pressed it, the frame spans
        // the whole cut and the copy is unchanged.
        findViewById(R.id.crop_apply).callOnClick();
        if (PhotoEditorActivity.save(this, photoView.getPhoto()) != null) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
