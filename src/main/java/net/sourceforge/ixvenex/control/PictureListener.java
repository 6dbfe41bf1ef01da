/*
 * Receives capture output (a DNG creator with its image, one JPEG, or a burst list) and status
 * callbacks. BurstPictureCallback calls onComplete right after delivering its data.
 */
package net.sourceforge.ixvenex.control;

import android.hardware.camera2.DngCreator;
import android.media.Image;

import java.util.List;

public interface PictureListener {
    void onDngImage(DngCreator dngCreator, Image image);
    void onJpegImage(byte[] data);
    void onBurstImages(List images);
    void onStarted();
    void onComplete();
    void onFailed();
}
