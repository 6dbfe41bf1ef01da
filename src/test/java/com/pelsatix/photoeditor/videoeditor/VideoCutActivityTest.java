/*
 * Builds a three-second MP4 from an in-memory video track, opens it in the video cut screen
 * through the gallery, moves the start and end seek bars, saves, and checks the file that comes
 * out. The saved cut lands in MediaStorage.cameraDir, which the test points at a temporary folder
 * before the activity starts, so that folder ends up holding only the cut. Because the cut
 * finishes some time after the click, the test sleeps and idles the main looper in turns until the
 * activity finishes. It then parses the output with MovieCreator and identifies the kept samples
 * by their first byte.
 */
package com.pelsatix.photoeditor.videoeditor;

import static com.pelsatix.photoeditor.TestPictures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.MediaStore;
import android.widget.SeekBar;

import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.pelsatix.photoeditor.R;
import com.pelsatix.photoeditor.TestPictures;

import net.sourceforge.ixvenex.helper.MediaStorage;
import net.sourceforge.ixvenex.helper.MediaUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoCutActivityTest {

    /**
     * Gives each run a fresh folder, deleted afterwards, that holds both the source clip and the
     * camera folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A video track of 30 samples of 0.1 s, each holding its own number, with a key frame every
     * 10 samples. The samples are no real frames: cutting never decodes them.
     */
    private static final class TestTrack extends AbstractTrack {
        private final TrackMetaData meta = new TrackMetaData();
        /**
         * Holds one visual sample entry, which the MP4 builder needs to write a sample description
         * for the track.
         */
        private final SampleDescriptionBox stsd = new SampleDescriptionBox();
        private final List<Sample> samples = new ArrayList<>();

        TestTrack() {
            super("test");
            // At 1000 units a second, each duration of 100 is 0.1 s and the 30 samples run to 3000
            // units, the value the end seek bar later reports as its maximum.
            meta.setTimescale(1000);
            meta.setWidth(16);
            meta.setHeight(16);
            VisualSampleEntry entry = new VisualSampleEntry(VisualSampleEntry.TYPE3);
            entry.setWidth(16);
            entry.setHeight(16);
            stsd.addBox(entry);
            for (int i = 0; i < 30; i++) {
                // The first byte is the sample's index, so after the cut the test can tell which
                // samples survived.
                samples.add(new SampleImpl(ByteBuffer.wrap(new byte[]{(byte) i, 1, 2, 3})));
            }
        }

        @Override
        public SampleDescriptionBox getSampleDescriptionBox() {
            return stsd;
        }

        @Override
        public long[] getSampleDurations() {
            // Returns a fresh array on each call, so a caller that changes it does not affect
            // later calls.
            long[] durations = new long[30];
            Arrays.fill(durations, 100);
            return durations;
        }

        @Override
        public long[] getSyncSamples() {
            // Sync sample numbers are 1-based, as in the MP4 sync sample box, so these mark
            // indexes 0, 10 and 20, at 0, 1.0 and 2.0 s.
            return new long[]{1, 11, 21};
        }

        @Override
        public TrackMetaData getTrackMetaData() {
            return meta;
        }

        @Override
        public String getHandler() {
            return "vide";
        }

        @Override
        public List<Sample> getSamples() {
            return samples;
        }

        @Override
        public void close() {
        }
    }

    @Test
    public void partBetweenStartAndEndIsSavedFromTheKeyFrameBefore() throws Exception {
        File camera = folder.newFolder("Camera");
        // Must be set before the save so the cut is written into the temporary Camera folder that
        // is listed below.
        MediaStorage.cameraDir = camera.getPath();
        File video = new File(folder.newFolder("in"), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // Writes the track as a real MP4 file so the activity reads it from disk like any
            // other clip.
            new DefaultMp4Builder().build(new Movie(Collections.<Track>singletonList(new TestTrack()))).writeContainer(out.getChannel());
        }

        Activity gallery = TestPictures.gallery();
        MediaUtils.openVideoCut(TestPictures.item(video, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO), gallery);
        VideoCutActivity activity = Robolectric.buildActivity(VideoCutActivity.class, TestPictures.started(gallery, 5)).setup().get();
        SeekBar start = (SeekBar) activity.findViewById(R.id.video_cut_start);
        SeekBar end = (SeekBar) activity.findViewById(R.id.video_cut_end);
        // 30 samples of 100 units give a maximum of 3000, and the end bar starts at the full
        // length.
        assertEquals(3000, end.getMax());
        assertEquals(3000, end.getProgress());
        // Start 1500 falls on sample 15, which is no key frame, so the cut has to begin at the key
        // frame at sample 10; end 2500 keeps samples up to 24.
        start.setProgress(1500);
        end.setProgress(2500);
        activity.findViewById(R.id.video_cut_save).performClick();
        // Waits at most 200 rounds of 25 ms, about 5 s, before the finishing check fails.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(activity.isFinishing());

        File[] saved = camera.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".mp4"));
        // The media scanner shadow records each scanned path, so this shows the saved file was
        // handed to the scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        Track cut = MovieCreator.build(saved[0].getPath()).getTracks().get(0);
        // From the key frame at 1.0 s up to 2.5 s: samples 10 to 24.
        assertEquals(15, cut.getSamples().size());
        assertEquals(10, cut.getSamples().get(0).asByteBuffer().get(0));
        assertEquals(24, cut.getSamples().get(14).asByteBuffer().get(0));
        // Sync sample 1 is the first sample of the cut, so the output starts on a key frame.
        assertEquals(1, cut.getSyncSamples()[0]);
    }
}
