/*
 * Lists the given paths first, then JPEG and PNG files of the save folder, newest first. List
 * positions match paths, and only the given ones start checked. onJoinClick loads each checked
 * path with its longer side limited to MAX_WIDTH and scales every picture to the narrowest width
 * among them. The pictures are stacked top to bottom in list order. The result is saved and passed
 * to the media scanner, and the activity ends with RESULT_OK. Fewer than two loaded pictures, or a
 * failed save, shows a message and leaves the screen open.
 */
package com.pelsatix.photoeditor.puzzle.select;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pelsatix.photoeditor.R;
import com.pelsatix.photoeditor.model.BitmapLoader;
import com.pelsatix.photoeditor.model.BitmapSaver;
import com.pelsatix.photoeditor.model.FileNameGenerator;
import com.pelsatix.photoeditor.model.SaveConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Joins photos into one picture, one below the other at one width. The photos given in the
 * "images" extra come first and are chosen; the other photos of the save folder ("save_dir")
 * can be chosen too. The picture is saved as a new JPEG into the save folder.
 */
public class PuzzleSelectActivity extends Activity {

    /**
     * The loader's longer-side limit and the starting width, so the joined picture is never wider
     * than this.
     */
    static final int MAX_WIDTH = 1080;

    private final List<String> paths = new ArrayList<>();
    private ListView list;
    private String saveDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle_select);
        // This extra decides both the folder listed and the folder the join is saved into.
        saveDir = getIntent().getStringExtra("save_dir");
        if (saveDir == null) {
            saveDir = SaveConfig.a;
        }
        List<String> given = getIntent().getStringArrayListExtra("images");
        if (given != null) {
            paths.addAll(given);
        }
        // listFiles gives null for a missing or unreadable folder; then only the given paths are
        // listed.
        File[] files = new File(saveDir).listFiles();
        if (files != null) {
            // Newest first.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                // Lowercased, so the extension check ignores case.
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
                        && !paths.contains(file.getPath())) {
                    paths.add(file.getPath());
                }
            }
        }
        List<String> names = new ArrayList<>();
        for (String path : paths) {
            names.add(new File(path).getName());
        }
        list = (ListView) findViewById(R.id.puzzle_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // The given paths fill the first positions, so checking indices below given.size() checks
        // exactly them.
        for (int i = 0; given != null && i < given.size(); i++) {
            list.setItemChecked(i, true);
        }
    }

    public void onJoinClick(View view) {
        List<Bitmap> bitmaps = new ArrayList<>();
        int width = MAX_WIDTH;
        for (int i = 0; i < paths.size(); i++) {
            // Unchecked rows and unreadable files are both skipped, so the check below counts
            // loaded pictures, not ticks.
            Bitmap bitmap = list.isItemChecked(i) ? BitmapLoader.load(paths.get(i), MAX_WIDTH) : null;
            if (bitmap != null) {
                bitmaps.add(bitmap);
                width = Math.min(width, bitmap.getWidth());
            }
        }
        if (bitmaps.size() < 2) {
            Toast.makeText(this, R.string.puzzle_choose_two, Toast.LENGTH_SHORT).show();
            return;
        }
        int height = 0;
        for (Bitmap bitmap : bitmaps) {
            // Each height is scaled to the shared width, rounded and at least 1, e.g. with width
            // 720 a 1080x1440 picture takes 1440*720/1080 = 960.
            height += Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        int top = 0;
        for (Bitmap bitmap : bitmaps) {
            // The same formula as the sum above, so the bands fill the result exactly.
            int h = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
            canvas.drawBitmap(bitmap, null, new Rect(0, top, width, top + h), paint);
            top += h;
        }
        File file = new File(saveDir, FileNameGenerator.createName());
        if (!BitmapSaver.save(result, file, Bitmap.CompressFormat.JPEG)) {
            Toast.makeText(this, R.string.editor_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Lets gallery apps see the new file; no scan-completed listener is given.
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        setResult(RESULT_OK);
        finish();
    }
}
