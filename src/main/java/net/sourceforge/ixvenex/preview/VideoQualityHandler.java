/*
 * Builds the recordable video qualities for one camera by probing a fixed best-first table, picks
 * the current quality, and keeps the camera's size list. update must run before the getters, which
 * return null until it has run, and the quality getters also return null when the camera records
 * none.
 */
package net.sourceforge.ixvenex.preview;

import android.media.CamcorderProfile;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.ixvenex.control.Size;

/**
 * The video qualities (CamcorderProfile quality ids, as strings, best first) the open camera
 * records, the one chosen in the settings, and the camera's video sizes.
 */
public final class VideoQualityHandler {
    private static final int[] QUALITIES = {
            CamcorderProfile.QUALITY_2160P, CamcorderProfile.QUALITY_1080P, CamcorderProfile.QUALITY_720P,
            CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_CIF, CamcorderProfile.QUALITY_QVGA,
            CamcorderProfile.QUALITY_QCIF};

    private List<String> qualities;
    private String current;
    private List<Size> videoSizes;

    void update(int cameraId, List<Size> sizes, String preferred) {
        List<String> list = new ArrayList<String>();
        for (int quality : QUALITIES) {
            if (CamcorderProfile.hasProfile(cameraId, quality))
                list.add(String.valueOf(quality));
        }
        // QUALITY_HIGH is added only as a fallback when no entry of the table is available.
        if (list.isEmpty() && CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_HIGH))
            list.add(String.valueOf(CamcorderProfile.QUALITY_HIGH));
        qualities = list.isEmpty() ? null : list;
        // Keeps the preferred quality only when listed, else takes the best; a preferred 2160P on
        // a camera listing 1080P and 720P gives 1080P.
        current = qualities == null ? null : qualities.contains(preferred) ? preferred : qualities.get(0);
        videoSizes = sizes;
    }

    public List<String> getSupportedVideoQuality() {
        return qualities;
    }

    public String getCurrentVideoQuality() {
        return current;
    }

    public List<Size> getSupportedVideoSizes() {
        return videoSizes;
    }
}
