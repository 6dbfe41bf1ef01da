/*
 * Pager adapter that reuses page holders. A destroyed page's holder is queued in recycledHolders
 * and taken again by the next instantiateItem, and a new one is created only when the queue is
 * empty. The holders currently shown are tracked by position in activeHolders. Subclasses supply
 * holder creation and binding, and can react to removal through onItemRemoved.
 */
package net.sourceforge.ixvenex.gallery;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.Queue;

/**
 * See {@link PagerAdapter}
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final Queue<BaseViewHolder> recycledHolders = new LinkedList<BaseViewHolder>();
    private final SparseArray<BaseViewHolder> activeHolders = new SparseArray<BaseViewHolder>();

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // poll returns null when nothing is queued, which is when a new holder is created.
        BaseViewHolder vh = recycledHolders.poll();

        if (vh == null) {
            vh = createViewHolder();

        }

        // The holder is registered and its view attached before binding, so getViewHolder and the
        // container see it during bindViewHolder.
        activeHolders.put(position, vh);
        container.addView(vh.itemView, null);
        bindViewHolder(vh, position);
        return vh;
    }

    @Override
    public final void destroyItem(final ViewGroup container, final int position, final Object object) {
        final BaseViewHolder holder = (BaseViewHolder) object;

        activeHolders.remove(position);
        container.removeView(holder.itemView );
        // The holder is queued for reuse after its view leaves the container, so it can be added
        // to a container again.
        recycledHolders.offer(holder);
        onItemRemoved(position);
    }
    
    public abstract void bindViewHolder(BaseViewHolder baseViewHolder, int pos);


    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // The holder itself is the page key, so a view matches only its own holder's root view.
        return ((BaseViewHolder)object).itemView == view;
    }

    public void onItemRemoved(int position) {

    }

    @Override
    public final int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
        // so each page is rebound with the current items.
        return POSITION_NONE;
    }

    public final BaseViewHolder getViewHolder(int position) {
        return activeHolders.get(position);
    }

    public abstract BaseViewHolder createViewHolder();

}
