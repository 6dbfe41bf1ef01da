/*
 * Handles each JPEG image that the ImageReader produces for CameraController2. It copies the first
 * plane into a byte array and closes the Image. A single shot goes straight to the pending
 * PictureListener. In burst mode the images are collected in pendingBurstImages, each one triggers
 * the capture of the next burst request, and the whole list is handed over once burstCount images
 * have arrived. All of this work happens under imageAvailableLock.
 */
package net.sourceforge.ixvenex.control;

import android.hardware.camera2.CameraAccessException;
import android.media.Image;
import android.media.ImageReader;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;

final class ImageAvailableHandler implements ImageReader.OnImageAvailableListener {
    final CameraController2 controller;

    ImageAvailableHandler(CameraController2 controller) {
        this.controller = controller;
    }


    @Override
    public void onImageAvailable(ImageReader reader) {
        // When no picture is pending, the method returns without acquiring an image, so the image
        // stays in the reader.
        if (controller.pictureListener == null) {
            return;
        }

        synchronized(controller.imageAvailableLock) {
            // The bytes are copied before image.close(), because the buffer belongs to the Image
            // and must not be read once it is closed.
            Image image = reader.acquireNextImage();
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            image.close();

            // A request counts as a single shot when burst mode is off or burstCount is at most 1.
            if (!controller.wantBurst || controller.burstCount <= 1) {
                PictureListener listener = controller.pictureListener;
                // The listener is kept in a local before the field is cleared, so the callbacks
                // still reach the right listener.
                controller.clearPictureListener();

                listener.onJpegImage(bytes);

                // Without a raw reader the shot is complete. With a raw reader, onComplete fires
                // here only if the raw image has already arrived; otherwise nothing more happens
                // in this method.
                if (controller.rawImageReader == null) {
                    listener.onComplete();

                } else if (controller.pendingRawImage != null) {
                    controller.takePendingRawImage();
                    listener.onComplete();
                }
            } else {
                controller.pendingBurstImages.add(bytes);

                // Example: with burstCount 3, the first two images stay in pendingBurstImages, and
                // the third reaches 3 >= 3 and delivers all three.
                if (controller.pendingBurstImages.size() >= controller.burstCount) {
                    if (controller.pendingBurstImages.size() > controller.burstCount) {
                        Log.e("CameraController2", "pending_burst_images size " + controller.pendingBurstImages.size() + " is greater than n_burst " + controller.burstCount);
                    }

                    PictureListener listener = controller.pictureListener;
                    controller.clearPictureListener();

                    // A copy is handed over, so the clear() that follows does not empty the list
                    // the listener received.
                    listener.onBurstImages(new ArrayList<>(controller.pendingBurstImages));
                    controller.pendingBurstImages.clear();
                    listener.onComplete();

                } else if (controller.burstRequests != null) {
                    // request the next capture of the burst
                    try {
                        // The index is the number of images received so far. After one image this
                        // is burstRequests.get(1), which is the second request of the burst.
                        controller.captureSession.capture(controller.burstRequests.get(controller.pendingBurstImages.size()), controller.captureCallback, controller.handler);

                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                        // After a failed capture the burst is abandoned. The error listener is
                        // notified once and then cleared.
                        controller.clearPictureListener();

                        if (controller.errorListener != null) {
                            controller.errorListener.onError();
                            controller.clearErrorListener();
                        }

                    }
                }
            }
        }
    }
}
