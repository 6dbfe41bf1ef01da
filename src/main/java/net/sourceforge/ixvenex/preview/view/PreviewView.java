/*
 * Common interface for preview views, so camera code can attach a camera or recorder, control
 * redraws and set a transform whatever view type is used.
 */
package net.sourceforge.ixvenex.preview.view;

import android.graphics.Matrix;
import android.media.MediaRecorder;
import android.view.View;

import net.sourceforge.ixvenex.control.CameraBackend;

public interface PreviewView {

    /**
     * 返回自身的view，用于添加到布局中
     *
     * @return 自身view的引用
     */
    View getView();

    void attachToRecorder(MediaRecorder mediaRecorder);

    void attachTarget(CameraBackend camera);

    void stopRefresh();

    void startRefresh();

    void setTransform(Matrix matrix);

}
