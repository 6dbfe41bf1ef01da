/*
 * Converts each legacy face detection result into an array of FaceInfo, one per face in the same
 * order, each holding the score and rectangle. The array is passed to a FacesListener; an empty
 * face array gives an empty FaceInfo array.
 */
package net.sourceforge.ixvenex.control;

import android.hardware.Camera;

final class FaceDetectionAdapter implements Camera.FaceDetectionListener {
    private final FacesListener facesListener;
    final CameraController1 controller;

    FaceDetectionAdapter(CameraController1 controller, FacesListener facesListener) {
        this.controller = controller;
        this.facesListener = facesListener;
    }

    @Override
    public final void onFaceDetection(Camera.Face[] faces, Camera camera) {
        FaceInfo[] faceInfos = new FaceInfo[faces.length];
        for (int i = 0; i < faces.length; i++) {
            faceInfos[i] = new FaceInfo(faces[i].score, faces[i].rect);
        }
        this.facesListener.onFacesDetected(faceInfos);
    }
}
