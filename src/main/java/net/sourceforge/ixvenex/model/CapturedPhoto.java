package net.sourceforge.ixvenex.model;

import java.util.Date;

/**
 * A photo marked while a video is recording: the moment into the video and the wall-clock date.
 * VideoMergeTask extracts the frame at that moment once the recording is finished.
 */
public final class CapturedPhoto {
    /**
     * Milliseconds into the video.
     */
    public long time;

    /**
     * When the photo was taken; names the saved picture.
     */
    public Date date;
}
