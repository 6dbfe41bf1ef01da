/*
 * Toggles the gallery toolbars when a page's image is tapped. It reads the toolbar's visibility,
 * then starts one shared in or out animation on both bars and attaches the matching fade listener,
 * which handles the background color, the visibility and the banner.
 */
package net.sourceforge.ixvenex.gallery;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.camera.galaxys10.R;

import net.sourceforge.ixvenex.util.ImageTapListener;

final class ToolbarToggleListener implements ImageTapListener {

    final GalleryViewHolder holder;
    GalleryAdapter adapter;

    ToolbarToggleListener(GalleryViewHolder holder, GalleryAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onTap() {
        FrameLayout toolbar = holder.adapter.fragment.galleryToolbar;
        LinearLayout bottomBar = this.holder.adapter.fragment.galleryBottombar;
        // Only the toolbar's visibility is checked; the bottom bar is taken to be in the same
        // state, since both are always changed together.
        if (toolbar.getVisibility() == View.INVISIBLE) {
            Animation animation1 = AnimationUtils.loadAnimation(this.holder.adapter.context, R.anim.gallery_bar_in);
            toolbar.startAnimation(animation1);
            // The same Animation instance is started on both views, so a single listener sees its
            // start and end.
            bottomBar.startAnimation(animation1);
            animation1.setAnimationListener(new ToolbarFadeInListener(this, toolbar, bottomBar));
        } else {
            Animation animation1 = AnimationUtils.loadAnimation(this.holder.adapter.context, R.anim.gallery_bar_out);
            toolbar.startAnimation(animation1);
            bottomBar.startAnimation(animation1);
            animation1.setAnimationListener(new ToolbarFadeOutListener(this, toolbar, bottomBar));
        }
    }
}
