/*
 * Receives the FaceInfo array built for each face detection event.
 */
package net.sourceforge.ixvenex.control;

public interface FacesListener {
    void onFacesDetected(FaceInfo[] faces);
}
