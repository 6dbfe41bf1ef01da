package com.pelsatix.photoeditor.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelsatix.photoeditor.R;
import com.pelsatix.photoeditor.model.BitmapLoader;
import com.pelsatix.photoeditor.model.BitmapSaver;
import com.pelsatix.photoeditor.model.FileNameGenerator;
import com.pelsatix.photoeditor.model.SaveConfig;
import com.pelsatix.photoeditor.photoeditor.action.ActionParams;
import com.pelsatix.photoeditor.photoeditor.action.CropAction;
import com.pelsatix.photoeditor.view.PhotoView;

import java.io.File;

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
        Bitmap bitmap = getIntent().getData() == null ? null : BitmapLoader.load(getIntent().getData().getPath(), PhotoEditorActivity.MAX_SIDE);
        if (bitmap == null) {
            Toast.makeText(this, R.string.editor_open_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        photoView.setPhoto(bitmap);
        new CropAction(this).begin((ViewGroup) findViewById(R.id.action_host), new ActionParams(bitmap, photoView));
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
        findViewById(R.id.crop_apply).callOnClick();
        File file = new File(SaveConfig.a, FileNameGenerator.createName());
        if (!BitmapSaver.save(photoView.getPhoto(), file, Bitmap.CompressFormat.JPEG)) {
            Toast.makeText(this, R.string.editor_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        setResult(RESULT_OK);
        finish();
    }
}
