// Host hook (test class path only): the app's Application with the media provider stand-in put in
// place before the app starts, so tests and the start command get a MediaStore. Named in
// robolectric.properties as application=net.sourceforge.ixvenex.shadows.HostApp.
// It also gives the stand-in cameras the recording profiles a phone has (1080p and 720p at the
// back, 720p at the front), which the host does not know of.
package net.sourceforge.ixvenex.shadows;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import net.sourceforge.ixvenex.App;

import org.robolectric.shadows.ShadowCamcorderProfile;

public class HostApp extends App {

    @Override
    public void onCreate() {
        MediaStoreProvider.install(this);
        profile(0, CamcorderProfile.QUALITY_1080P, 1920, 1080, 17000000);
        profile(0, CamcorderProfile.QUALITY_720P, 1280, 720, 12000000);
        profile(0, CamcorderProfile.QUALITY_HIGH, 1920, 1080, 17000000);
        profile(1, CamcorderProfile.QUALITY_720P, 1280, 720, 12000000);
        profile(1, CamcorderProfile.QUALITY_HIGH, 1280, 720, 12000000);
        super.onCreate();
    }

    private static void profile(int camera, int quality, int width, int height, int bitRate) {
        ShadowCamcorderProfile.addProfile(camera, quality, ShadowCamcorderProfile.createProfile(10, quality,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, bitRate, 30, width, height,
                MediaRecorder.AudioEncoder.AAC, 96000, 48000, 2));
    }
}
