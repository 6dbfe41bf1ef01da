package com.pelsatix.photoeditor.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsatix.photoeditor.R;
import com.pelsatix.photoeditor.model.BitmapLoader;
import com.pelsatix.photoeditor.model.BitmapSaver;
import com.pelsatix.photoeditor.model.FileNameGenerator;
import com.pelsatix.photoeditor.model.SaveConfig;
import com.pelsatix.photoeditor.photoeditor.editing.EditorHost;
import com.pelsatix.photoeditor.view.EffectsBar;
import com.pelsatix.photoeditor.view.PhotoView;

import java.io.File;

/**
 * Edits the picture given as file:// data and saves the result as a new JPEG into the save
 * folder. The original file is kept.
 */
public class PhotoEditorActivity extends Activity implements EditorHost {

    static final int MAX_SIDE = 2048;

    private PhotoView photoView;
    private EffectsBar bar;
    private String sourcePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        photoView = (PhotoView) findViewById(R.id.photo_view);
        bar = (EffectsBar) findViewById(R.id.effects_bar);
        sourcePath = getIntent().getData() == null ? null : getIntent().getData().getPath();
        if (open(this, photoView, sourcePath) != null) {
            bar.init(this, photoView, (ViewGroup) findViewById(R.id.action_host), this);
        }
    }

    /** Shows the picture at path; with none to open, the activity says so and ends (null). */
    static Bitmap open(Activity activity, PhotoView photoView, String path) {
        Bitmap bitmap = path == null ? null : BitmapLoader.load(path, MAX_SIDE);
        if (bitmap == null) {
            Toast.makeText(activity, R.string.editor_open_failed, Toast.LENGTH_SHORT).show();
            activity.finish();
        } else {
            photoView.setPhoto(bitmap);
        }
        return bitmap;
    }

    /** Saves the picture as a new JPEG into the save folder; says so if it cannot (null). */
    static File save(Activity activity, Bitmap picture) {
        File file = new File(SaveConfig.a, FileNameGenerator.createName());
        if (!BitmapSaver.save(picture, file, Bitmap.CompressFormat.JPEG)) {
            Toast.makeText(activity, R.string.editor_save_failed, Toast.LENGTH_SHORT).show();
            return null;
        }
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        return file;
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

    public Bitmap getImage() {
        return photoView.getPhoto();
    }

    /**
     * The overlays of the actions expect the picture fitted into the view.
     */
    public void prepareForAction() {
        photoView.resetView();
    }

    /**
     * In a tool: keeps the running action's result and goes back to the menu. In the menu: saves.
     */
    public void finishEditing() {
        if (bar.isToolOpen()) {
            bar.commitActiveAction();
            bar.closeTool();
            return;
        }
        File file = save(this, getImage());
        if (file != null) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (!bar.closeTool()) {
            super.onBackPressed();
        }
    }

    /**
     * Takes back every change: the picture is again the opened file.
     */
    public void handleSpecialTool() {
        Bitmap bitmap = BitmapLoader.load(sourcePath, MAX_SIDE);
        if (bitmap != null) {
            photoView.setPhoto(bitmap);
        }
        closeToolLater();
    }

    /**
     * Opens the original file in another editing app, through its MediaStore uri.
     */
    public void handleExternalTool() {
        MediaScannerConnection.scanFile(this, new String[]{sourcePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, final Uri uri) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openExternal(uri);
                    }
                });
            }
        });
        closeToolLater();
    }

    private void openExternal(Uri uri) {
        if (uri == null) {
            Toast.makeText(this, R.string.editor_no_app, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_EDIT).setDataAndType(uri, "image/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.editor_external)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.editor_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    // These menu items act at once and open no tool: the menu is given back once the bar has
    // marked the item selected.
    private void closeToolLater() {
        bar.post(new Runnable() {
            @Override
            public void run() {
                bar.closeTool();
            }
        });
    }

    @Override
    public void onCropApplied() {
        bar.commitActiveAction();
        bar.closeTool();
    }

    @Override
    public void refreshSelection() {
        ((TextView) findViewById(R.id.bar_done)).setText(bar.isToolOpen() ? R.string.editor_apply : R.string.editor_save);
    }
}
