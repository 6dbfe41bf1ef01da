/*
 * Holds a pager page's root view together with its zoomable image view and its play-video icon,
 * which are looked up once by id when the holder is created.
 */
package net.sourceforge.ixvenex.gallery;

import android.view.View;
import android.widget.ImageView;

import com.camera.galaxys10.R;

import net.sourceforge.ixvenex.myview.GestureImageView;

public class BaseViewHolder {

    public final View itemView;
    public GestureImageView gestureImage;
    public ImageView playVideoView;

    public BaseViewHolder(View itemView) {
        this.itemView = itemView;
        gestureImage = (GestureImageView) itemView.findViewById(R.id.gesture_img);
        playVideoView = (ImageView) itemView.findViewById(R.id.iv_play_video);

    }
}
