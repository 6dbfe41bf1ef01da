/*
 * Supplies the pages of the media gallery pager on top of the recycling adapter. Each bind resets
 * the recycled zoomable image and loads the MediaItem at that position into it. It also shows a
 * play button with a click listener for videos. Bound image views are cached by position in
 * viewCache and dropped when a page is destroyed. updateItems swaps the list, notifies the pager
 * and posts a GalleryRefreshTask.
 */
package net.sourceforge.ixvenex.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.camera.galaxys10.R;

import java.util.ArrayList;

import net.sourceforge.ixvenex.model.MediaItem;
import net.sourceforge.ixvenex.image.ImageLoader;
import net.sourceforge.ixvenex.fragment.RightFragment;
import net.sourceforge.ixvenex.myview.GestureImageView;

public final class GalleryAdapter extends RecyclingPagerAdapter {
    /**
     * Filled in bindViewHolder and emptied in onItemRemoved, so it holds only the positions that
     * currently have a page.
     */
    private SparseArray<GestureImageView> viewCache = new SparseArray<>();


    ViewPager viewPager;
    RightFragment fragment;
    private ArrayList items;
    Context context;

    public GalleryAdapter(Context context, RightFragment fragment, ViewPager viewPager, ArrayList<MediaItem> arrayList) {
        this.viewPager = viewPager;
        items = arrayList;
        this.fragment = fragment;
        this.context = context;
    }

    public GestureImageView getImageView(int position){
        return viewCache.get(position);
    }

    public void updateItems(ArrayList<MediaItem> items){

        // The reset happens only when the old list was non-empty and the new list is longer. For
        // example, going from 5 to 6 items jumps back to page 0, while going from 0 to 6 or from 6
        // to 5 does not.
        boolean shouldResetPosition = false;
        if(this.items != null && this.items.size() > 0){
            if(this.items.size()<items.size()){
                shouldResetPosition = true;
            }
        }

        this.items = items;
        notifyDataSetChanged();

        // The task is posted, so it runs after the current message and the pager change is handled
        // before the position and buttons are updated.
        viewPager.post(new GalleryRefreshTask(this, shouldResetPosition));
    }

    @Override
    public void bindViewHolder(BaseViewHolder baseViewHolder, int pos) {
        final GalleryViewHolder vh = (GalleryViewHolder) baseViewHolder;

        // Holders are reused across pages, so the zoom and pan state left by the previous item is
        // cleared first.
        vh.gestureImage.getController().resetState();
        MediaItem mediaItem = (MediaItem) items.get(pos);
        ImageLoader.loadImage(context, vh.gestureImage, mediaItem);

        viewCache.put(pos, vh.gestureImage);
        if(mediaItem.isImage())
            vh.playVideoView.setVisibility(View.GONE);
        else{
            vh.playVideoView.setVisibility(View.VISIBLE);
            // A new listener is set on each bind, so a recycled play button plays the item now
            // bound and not the old one.
            vh.playVideoView.setOnClickListener(new  PlayVideoClickListener(this, mediaItem));
        }

    }
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public BaseViewHolder createViewHolder() {
        View layout2 = LayoutInflater.from(context).inflate(R.layout.gallery_imageview, null);
        GalleryViewHolder vh =  new GalleryViewHolder(this, layout2);
        // Linking the image controller to the pager is done once, when the holder is created,
        // because recycling keeps the same pager.
        vh.gestureImage.getController().attachViewPager(viewPager);
        return vh;
    }

    @Override
    public void onItemRemoved(int position) {
        viewCache.remove(position);
    }

    public ArrayList getItems() {
        return items;

    }
}
