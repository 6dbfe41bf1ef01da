/*
 * Lets the user pick a start and an end time on two seek bars and writes that span of the video
 * file from the intent data into a new MP4, without encoding it again. onCreate reads the video
 * once for its length in milliseconds, which sets the range of both bars, and onSaveClick runs cut
 * on a background thread. The result goes back to the main thread through onCutDone, which either
 * finishes with RESULT_OK or re-enables the save button. The cut starts at a key frame, so the
 * saved video can begin before the chosen start.
 */
package com.pelsatix.photoeditor.videoeditor;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.pelsatix.photoeditor.R;
import com.pelsatix.photoeditor.model.FileNameGenerator;
import com.pelsatix.photoeditor.model.SaveConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Saves the part of the video given as file:// data between a chosen start and end as a new MP4
 * into the folder of the "SAVE_DIR_KEY" extra. Nothing is encoded again: the cut starts at the
 * key frame (sync sample) at or before the chosen start.
 */
public class VideoCutActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

    private String sourcePath;
    private String saveDir;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView rangeText;
    private VideoView preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cut);
        sourcePath = getIntent().getData() == null ? null : getIntent().getData().getPath();
        saveDir = getIntent().getStringExtra("SAVE_DIR_KEY");
        if (saveDir == null) {
            saveDir = SaveConfig.a;
        }
        long durationMs;
        try {
            Movie movie = MovieCreator.build(sourcePath);
            // duration gives seconds, so 12.3456 s becomes 12346 ms, and each bar step is one
            // millisecond.
            durationMs = Math.round(duration(movie) * 1000);
            close(movie);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.editor_open_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        startBar = (SeekBar) findViewById(R.id.video_cut_start);
        endBar = (SeekBar) findViewById(R.id.video_cut_end);
        rangeText = (TextView) findViewById(R.id.video_cut_range);
        preview = (VideoView) findViewById(R.id.video_cut_preview);
        // Both bars run from 0 to the full length; the end bar starts at the maximum so the whole
        // video is selected at first.
        startBar.setMax((int) durationMs);
        endBar.setMax((int) durationMs);
        endBar.setProgress((int) durationMs);
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        preview.setVideoPath(sourcePath);
        showRange();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        showRange();
        // Only drags by the user move the preview, so the setProgress in onCreate seeks nothing;
        // progress is in milliseconds, which is the unit seekTo takes.
        if (fromUser) {
            preview.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void showRange() {
        // Locale.US keeps a dot as the decimal sign, so 1500 ms shows as "1.5 s".
        rangeText.setText(String.format(Locale.US, "%.1f s - %.1f s", startBar.getProgress() / 1000f, endBar.getProgress() / 1000f));
    }

    public void onSaveClick(View view) {
        final double start = startBar.getProgress() / 1000.0;
        final double end = endBar.getProgress() / 1000.0;
        // An equal or reversed range, such as 5000 ms for both, is refused before any work starts.
        if (end <= start) {
            Toast.makeText(this, R.string.video_cut_bad_range, Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled so a second save can't start while the thread runs; onCutDone enables it again
        // only when the cut failed.
        view.setEnabled(false);
        // The File is made here so the thread and onCutDone share the same path for deleting or
        // scanning.
        final File file = new File(saveDir, FileNameGenerator.createName("VID_", ".mp4"));
        // Copying the samples of a long video takes a while: off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved;
                try {
                    cut(sourcePath, file, start, end);
                    saved = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Removes any partly written output.
                    file.delete();
                    saved = false;
                }
                final boolean done = saved;
                // Views and finish must be touched on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onCutDone(file, done);
                    }
                });
            }
        }).start();
    }

    private void onCutDone(File file, boolean saved) {
        if (!saved) {
            findViewById(R.id.video_cut_save).setEnabled(true);
            Toast.makeText(this, R.string.editor_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Adds the new file to the media store so other apps can find it.
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"video/mp4"}, null);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Length in seconds of the longest track, each measured as its duration in timescale units
     * over its timescale; for example, 180000 units at 90000 per second is 2.0 s. A movie with no
     * tracks gives 0.
     */
    static double duration(Movie movie) {
        double longest = 0;
        for (Track track : movie.getTracks()) {
            longest = Math.max(longest, (double) track.getDuration() / track.getTrackMetaData().getTimescale());
        }
        return longest;
    }

    /**
     * Writes the samples from start to end (seconds) of every track into target. The start moves
     * back to the last sync sample at or before it of the first track that has sync samples.
     */
    static void cut(String source, File target, double start, double end) throws IOException {
        Movie movie = MovieCreator.build(source);
        List<Track> tracks = new ArrayList<>(movie.getTracks());
        for (Track track : tracks) {
            long[] sync = track.getSyncSamples();
            if (sync != null && sync.length > 0) {
                double[] times = sampleTimes(track);
                double syncStart = 0;
                // Sync sample numbers start at 1.
                for (long sample : sync) {
                    // Sync sample numbers start at 1, hence the minus one. The last sync sample in
                    // the list whose time is at or before start wins. For sync times 0.0, 2.0 and
                    // 4.0 s and a start of 3.1, syncStart becomes 2.0. When none qualifies, it
                    // stays 0.
                    if (times[(int) sample - 1] <= start) {
                        syncStart = times[(int) sample - 1];
                    }
                }
                // Only the first track with sync samples moves the start, and every track is then
                // cut from that time.
                start = syncStart;
                break;
            }
        }
        Movie result = new Movie();
        for (Track track : tracks) {
            double[] times = sampleTimes(track);
            int from = 0;
            // from is the first sample starting at or after start, and to is the first one
            // starting at or after end, so to is exclusive. For times 0, 0.5, 1.0 and 1.5 with
            // start 0.5 and end 1.2, samples 1 and 2 are kept.
            while (from < times.length && times[from] < start) {
                from++;
            }
            int to = from;
            while (to < times.length && times[to] < end) {
                to++;
            }
            // Tracks with no sample in the span are left out of the result.
            if (to > from) {
                result.addTrack(new CroppedTrack(track, from, to));
            }
        }
        // Throwing here makes the caller delete the file and report failure.
        if (result.getTracks().isEmpty()) {
            throw new IOException("nothing between " + start + " and " + end);
        }
        target.getParentFile().mkdirs();
        Container container = new DefaultMp4Builder().build(result);
        try (FileOutputStream out = new FileOutputStream(target)) {
            container.writeContainer(out.getChannel());
        } finally {
            // The source tracks are closed only after the write, because the builder reads their
            // samples while writing.
            close(movie);
        }
    }

    private static void close(Movie movie) throws IOException {
        for (Track track : movie.getTracks()) {
            track.close();
        }
    }

    // Start time (seconds) of each sample.
    private static double[] sampleTimes(Track track) {
        // A running sum of sample durations divided by the timescale; durations 3000 and 3000 at
        // 90000 per second give start times 0 and about 0.0333 s.
        long[] durations = track.getSampleDurations();
        double[] times = new double[durations.length];
        long time = 0;
        for (int i = 0; i < durations.length; i++) {
            times[i] = (double) time / track.getTrackMetaData().getTimescale();
            time += durations[i];
        }
        return times;
    }
}
