/*
 * Receives JPEG frames from the legacy camera and hands them to a PictureListener. If burst is off
 * or the burst count is one or less, each frame goes straight through as a single JPEG. Otherwise
 * frames are added to the controller's shared burstImages list. Until the list reaches the count,
 * the next burst setting is applied and another shot is taken. Once it is full, the list is
 * reordered, delivered, then cleared.
 */
package net.sourceforge.ixvenex.control;

import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

final class BurstPictureCallback implements Camera.PictureCallback {
    final DoneListener doneListener;
    final PictureListener pictureListener;
    final CameraController1 controller;

    BurstPictureCallback(CameraController1 controller, PictureListener pictureListener, DoneListener doneListener) {
        this.controller = controller;
        this.pictureListener = pictureListener;
        this.doneListener = doneListener;
    }

    @Override
    public final void onPictureTaken(byte[] data, Camera camera) {
        if (!this.controller.burstEnabled || this.controller.burstCount <= 1) {
            this.pictureListener.onJpegImage(data);
            this.pictureListener.onComplete();
            return;
        }
        this.controller.burstImages.add(data);
        if (this.controller.burstImages.size() >= this.controller.burstCount) {
            if (this.controller.burstImages.size() > this.controller.burstCount) {
                Log.e("CameraController1", "pending_burst_images size " + this.controller.burstImages.size() + " is greater than n_burst " + this.controller.burstCount);
            }
            // Once the burst is complete, the first burst setting is applied again.
            this.controller.applyBurstSetting(this.controller.burstSettings.get(0));
            // Frame 0 is moved to the middle of the list. With five frames, middle is 2 and the
            // delivered order is 1, 2, 0, 3, 4.
            int middle = this.controller.burstImages.size() / 2;
            List ordered = new ArrayList();
            for (int k = 0; k < middle; k++) {
                ordered.add(this.controller.burstImages.get(k + 1));
            }
            ordered.add(this.controller.burstImages.get(0));
            for (int k = 0; k < this.controller.burstImages.size() - middle - 1; k++) {
                ordered.add(this.controller.burstImages.get(middle + 1 + k));
            }
            this.pictureListener.onBurstImages(ordered);
            this.controller.burstImages.clear();
            this.pictureListener.onComplete();
            return;
        }
        // The index equals the number of frames held so far. After the first frame the size is 1,
        // so setting 1 is applied before the next shot.
        this.controller.applyBurstSetting(this.controller.burstSettings.get(this.controller.burstImages.size()));
        try {
            this.controller.takeNextBurst();
        } catch (CameraControllerException e) {
            e.printStackTrace();
        }
        // This runs whether or not takeNextBurst threw. One second later, a BurstRetryTask starts
        // capture again if the controller still has a camera.
        new Handler().postDelayed(new BurstRetryTask(this), 1000L);
    }
}
