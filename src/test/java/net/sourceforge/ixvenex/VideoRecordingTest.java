/*
 * Checks video in MainActivity: recording through switch_video with the chosen camcorder profile,
 * the timer and pause, and the microphone permission request. It also checks photos taken during
 * and outside recording, subtitles beside the video, and the merge of segments below Android 7.
 * Each test starts the activity through CameraFixture with the camera and microphone granted,
 * after setUp stores video quality "5". Segment merging is driven by running VideoMergeTask
 * directly on the test thread, so its result can be checked right after. The segment helper writes
 * small real MP4 files into the camera folder for those merges.
 */
package net.sourceforge.ixvenex;

import static net.sourceforge.ixvenex.CameraFixture.idle;
import static net.sourceforge.ixvenex.CameraFixture.photoCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.View;

import com.camera.galaxys10.R;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.sourceforge.ixvenex.folder.FileListHolder;
import net.sourceforge.ixvenex.helper.MediaStorage;
import net.sourceforge.ixvenex.model.CapturedPhoto;
import net.sourceforge.ixvenex.preview.CameraController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordingTest {
    private MainActivity activity;
    private CameraController controller;

    @Before
    public void setUp() {
        // Committed before the activity starts, so the quality is read during start.
        CameraFixture.prefs().edit().putString("video_quality_0", "5").commit();
        start(null);
    }

    private void start(Intent intent) {
        activity = CameraFixture.start(intent, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).get();
        controller = activity.cameraController;
    }

    private void startRecording() {
        activity.switch_video.performClick();
        // The start sequence gets 1200 ms of idling before recording is checked.
        idle(1200);
        assertTrue(controller.isVideoRecording());
    }

    @Test
    public void switchVideoRecordsWithTheProfile() throws Exception {
        startRecording();
        // The recorder is a private field, read by reflection to reach its shadow.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(controller, "recorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(1280, recorder.getVideoWidth());
        String path = controller.videoFile.getAbsolutePath();
        assertEquals(path, recorder.getOutputPath());
        // The recording file is also the first entry of the segment list.
        assertEquals(path, activity.videoSegments.items.get(0));
        idle(2000);
        // 2000 ms of idling shows as 00:02 in minutes and seconds.
        assertEquals("00:02", activity.tv_video_time.getText().toString());
        // The shadow recorder writes no bytes, so the file gets one before recording stops.
        Files.write(controller.videoFile.toPath(), new byte[]{1});
        activity.switch_video.performClick();
        // One click stops recording and releases the recorder, and the file is passed to the media
        // scanner.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        // Back from video mode returns to photo mode.
        activity.onBackPressed();
        assertFalse(controller.isVideo());
    }

    @Test
    public void pauseButtonShowsWhileRecording() {
        Finger.tap(activity.switch_video);
        idle(1200);
        assertEquals(View.VISIBLE, activity.pause_video.getVisibility());
        Finger.tap(activity.pause_video);
        // A short idle lets the pause take effect before the time is sampled.
        idle(10);
        long time = controller.getVideoTime();
        idle(1000);
        // While paused, 1000 ms of idling adds nothing to the video time.
        assertEquals(time, controller.getVideoTime());
        assertTrue(TestScreen.messageShown(activity, R.string.video_pause));
        Finger.tap(activity.pause_video);
        idle(1000);
        // After resuming, exactly the 1000 ms idled is added.
        assertEquals(time + 1000, controller.getVideoTime());
        // The first tap stops recording and the second leaves video mode, after which the pause
        // button is hidden.
        Finger.tap(activity.switch_video);
        Finger.tap(activity.switch_video);
        idle(1200);
        assertEquals(View.GONE, activity.pause_video.getVisibility());
    }

    @Test
    public void recordingWithoutMicrophoneAsksForIt() {
        // Denied after the activity started; recording still starts, and the activity asks for the
        // permission with request code 2.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Finger.tap(activity.switch_video);
        idle(1200);
        assertTrue(controller.isVideoRecording());
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void snapshotIsExtractedAfterRecording() throws Exception {
        startRecording();
        idle(1500);
        activity.take_photo.performClick();
        long time = activity.capturedPhotos.get(0).time;
        // The photo time is the video time of the tap: about 1700 ms into the recording, within
        // 100 ms.
        assertEquals(1700, time, 100);
        // The frame is registered at microseconds, time * 1000, which is the unit
        // MediaMetadataRetriever uses for frame times.
        ShadowMediaMetadataRetriever.addFrame(controller.videoFile.getAbsolutePath(), time * 1000L,
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // Registers 1,000,000 free blocks for the camera folder, so the frame extraction is not
        // skipped.
        ShadowStatFs.registerStats(MediaStorage.cameraDir, 2000000, 1000000, 1000000);
        activity.switch_video.performClick();
        // Counted after recording stops but before video mode is left, which starts the merge and
        // extraction.
        int before = photoCount();
        activity.switch_video.performClick();
        // The merge ends by clearing videoSegments, so this polls for up to 5 s.
        for (int i = 0; i < 50 && activity.videoSegments != null; i++)
            Thread.sleep(100);
        idle(1200);
        assertEquals(before + 1, photoCount());
        assertFalse(controller.isVideo());
    }

    @Test
    public void littleFreeSpaceSkipsFrames() {
        // Unlike the other merges, no free space is registered here, and the one captured photo
        // yields no file.
        activity.videoSegments = new FileListHolder();
        activity.videoSegments.items.add("segment.mp4");
        activity.capturedPhotos = new ArrayList<CapturedPhoto>(Collections.singletonList(new CapturedPhoto()));
        int before = photoCount();
        new VideoMergeTask(new StopVideoAnimatorListener(activity)).run();
        assertEquals(before, photoCount());
        // The segment list is cleared even when the frames are skipped.
        assertNull(activity.videoSegments);
    }

    @Test
    public void subtitlesBesideTheVideo() throws Exception {
        // With the stamp on, a .srt file is written beside the .mp4.
        CameraFixture.prefs().edit().putString("preference_stamp", "preference_stamp_yes").commit();
        startRecording();
        File srt = new File(controller.videoFile.getPath().replace(".mp4", ".srt"));
        // A real-time wait, unlike idle, before recording stops.
        Thread.sleep(1500);
        activity.switch_video.performClick();
        String text = new String(Files.readAllBytes(srt.toPath()), "UTF-8");
        // The first cue is numbered 1 and starts within the first ten seconds, in SRT's time -->
        // time form.
        assertTrue(text, text.startsWith("1\n00:00:0") && text.contains(" --> "));
    }

    @Test
    public void segmentsAreMergedBeforeAndroid7() throws Exception {
        File first = segment("seg1.mp4", 3);
        File second = segment("seg2.mp4", 2);
        activity.videoSegments = new FileListHolder();
        activity.videoSegments.items.addAll(Arrays.asList(first.getPath(), second.getPath()));
        activity.capturedPhotos = new ArrayList<CapturedPhoto>();
        ShadowStatFs.registerStats(MediaStorage.cameraDir, 2000000, 1000000, 1000000);
        // The merge runs with the SDK forced to 23, as on a device below Android 7.
        mergeBeforeAndroid7();
        File merged = activity.cameraSession.videoFile;
        // 3 plus 2 samples give 5 in the merged track.
        assertEquals(5, MovieCreator.build(merged.getPath()).getTracks().get(0).getSamples().size());
        // The segments are deleted after a successful merge.
        assertFalse(first.exists() || second.exists());

        // first is gone now, so this merge fails
        File third = segment("seg3.mp4", 1);
        activity.videoSegments = new FileListHolder();
        activity.videoSegments.items.addAll(Arrays.asList(first.getPath(), third.getPath()));
        activity.capturedPhotos = new ArrayList<CapturedPhoto>();
        mergeBeforeAndroid7();
        assertTrue("a failed merge keeps its segments", third.exists());
    }

    private void mergeBeforeAndroid7() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is static, so it is restored in finally even when the merge throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            new VideoMergeTask(new StopVideoAnimatorListener(activity)).run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void videoIntentStartsRecording() {
        // Starting with the video camera intent records without a click.
        start(new Intent("android.media.action.VIDEO_CAMERA"));
        idle(1500);
        assertTrue(controller.isVideo() && controller.isVideoRecording());
    }

    @Test
    public void noProfileNoRecording() {
        // With all camcorder profiles removed, video mode opens but does not record, and the
        // shutter stays clickable.
        ShadowCamcorderProfile.reset();
        activity.switch_video.performClick();
        idle(1200);
        assertTrue(controller.isVideo() && !controller.isVideoRecording() && activity.take_photo.isClickable());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void takePhotoOutsideRecordingSavesPreviewFrame() throws Exception {
        startRecording();
        activity.switch_video.performClick();
        idle(1200);
        assertTrue(controller.isVideo() && !controller.isVideoRecording() && controller.previewData != null);
        // The folder's names before the tap, so the one new file is the photo.
        List<String> before = Arrays.asList(new File(MediaStorage.cameraDir).list());
        activity.take_photo.performClick();
        File photo = null;
        for (File f : new File(MediaStorage.cameraDir).listFiles())
            if (!before.contains(f.getName()))
                photo = f;
        // Eight date digits, six time digits and three more digits, in a name ending in .jpg.
        assertTrue(photo.getName().matches("IMG_\\d{8}_\\d{6}_\\d{3}\\.jpg"));
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
        // The preview frame, turned upright.
        android.hardware.Camera.Size size = controller.previewCamera.getParameters().getPreviewSize();
        // Width and height swap, so the frame was turned a quarter turn.
        assertEquals(size.height, bitmap.getWidth());
        assertEquals(size.width, bitmap.getHeight());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getAbsolutePath()));
    }

    /**
     * Writes an MP4 with one video track of samples identical 4-byte samples, each one unit long
     * at a timescale of 30, into the camera folder.
     */
    private static File segment(String name, final int samples) throws Exception {
        final TrackMetaData meta = new TrackMetaData();
        meta.setTimescale(30);
        final SampleDescriptionBox description = new SampleDescriptionBox();
        VisualSampleEntry entry = new VisualSampleEntry(VisualSampleEntry.TYPE3);
        // Index 1 points the entry at the file's first data reference.
        entry.setDataReferenceIndex(1);
        description.addBox(entry);
        Movie movie = new Movie();
        movie.addTrack(new AbstractTrack(name) {
            public SampleDescriptionBox getSampleDescriptionBox() {
                return description;
            }

            public long[] getSampleDurations() {
                long[] durations = new long[samples];
                Arrays.fill(durations, 1);
                return durations;
            }

            public TrackMetaData getTrackMetaData() {
                return meta;
            }

            public String getHandler() {
                // vide is the MP4 handler type for a video track.
                return "vide";
            }

            public List<Sample> getSamples() {
                return Collections.nCopies(samples, (Sample) new SampleImpl(ByteBuffer.wrap(new byte[]{0, 0, 0, 1})));
            }

            public void close() {
            }
        });
        File file = new File(MediaStorage.cameraDir, name);
        // Creates the camera folder when it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Builds the container and writes it through the stream's channel; try-with-resources
            // closes the file.
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        return file;
    }
}
