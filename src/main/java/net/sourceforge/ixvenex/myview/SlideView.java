/*
 * Slideshow that stacks two full-size, black-backed image views and cycles through a list of media
 * items, loading each into an image view while a zoom-and-fade animation plays. setItems must run
 * first: it builds the views, loads the starting item and creates the in and out animations with
 * their listeners. startSlide then plays the in animation on the front view. The index always
 * names the next item to load and wraps to 0 past the end, which getCurrentIndex uses when it
 * steps back one or two items. hide stops both animations and removes the views.
 */
package net.sourceforge.ixvenex.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.sourceforge.ixvenex.model.MediaItem;
import net.sourceforge.ixvenex.image.ImageLoader;

public class SlideView extends RelativeLayout {

    /**
     * Seconds per slide, shared by all instances; a change affects animations created afterwards
     * and affects getCurrentIndex at once.
     */
    public static int intervalSeconds = 3;
    /**
     * Raw list whose elements must all be MediaItem, because showImage casts each one.
     */
    private ArrayList items;
    private int index;
    private int count;
    ImageView frontView;
    ImageView backView;
    Animation inAnimation, outAnimation;
    /**
     * Millisecond timestamp from which getCurrentIndex measures elapsed time.
     */
    long lastSlideTime = 0;

    public SlideView(Context context) {
        super(context);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    final void showImage(ImageView imageView) {
        // The wrap happens before the read, so after the last item the next load shows item 0.
        if (index >= count) {
            index = 0;
        }
        MediaItem item = (MediaItem) items.get(index);
        Context context = getContext();

        ImageLoader.loadImage(context, imageView, item);

        // Advanced after loading, so index names the item that will load next.
        index += 1;
    }

    // Zooms in over the whole interval while fading out towards its end
    private static Animation createSlideAnimation() {
        AnimationSet animation = new AnimationSet(true);
        int duration, startTime, fadeDuration;
        // Fade timing example: at 3 s the fade starts at 1600 ms and lasts 2000 ms, ending at
        // 3600, after the zoom ends; at 6 s it starts at 4000 and ends at 6000.
        duration = intervalSeconds * 1000;
        if (intervalSeconds >= 5) {
            startTime = (intervalSeconds - 2) * 1000;
            fadeDuration = 2000;
        } else {
            startTime = intervalSeconds * 1000 / 2 + 100;
            fadeDuration = intervalSeconds * 1000 / 2 + 500;
        }
        // Scales from 1x to 1.5x about the view centre over the whole interval.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(duration);
        // fillAfter keeps the final zoom and transparency after the set ends.
        scaleAnimation.setFillAfter(true);
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setStartOffset(startTime);
        fadeOutAnimation.setDuration(fadeDuration);
        fadeOutAnimation.setFillAfter(true);

        animation.addAnimation(scaleAnimation);
        animation.addAnimation(fadeOutAnimation);

        return animation;
    }

    public final void startSlide() {
        // Both animations are cleared first, so the show restarts from the in animation even if a
        // slide was running.
        frontView.clearAnimation();
        backView.clearAnimation();
        frontView.startAnimation(inAnimation);
    }

    public final void setItems(ArrayList items, int currentIndex) {
        this.items = items;
        this.index = currentIndex;
        this.count = items.size();

        frontView = new ImageView(getContext());
        backView = new ImageView(getContext());

        frontView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frontView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        backView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        frontView.setBackgroundColor(Color.BLACK);
        backView.setBackgroundColor(Color.BLACK);

        // The first item goes into the front view before the views are attached; index then points
        // one past it.
        showImage(frontView);

        // The back view is added first, so the front view draws on top of it.
        addView(backView);
        addView(frontView);

        // Each animation is its own instance, so the two listeners stay separate.
        inAnimation = createSlideAnimation();
        inAnimation.setAnimationListener(new SlideStartListener(this));

        outAnimation = createSlideAnimation();
        outAnimation.setAnimationListener(new SlideEndListener(this));
    }

    // Index of the item on screen, depending on whether the fade to the next one has started
    public final int getCurrentIndex() {
        int i;
        // The threshold falls just after the fade starts: 500 ms after it for intervals of 5 s or
        // more, and 400 ms after it below that (2000 against 1600 ms at 3 s). Past it, the item on
        // screen is index − 1; before it, index − 2.
        if (System.currentTimeMillis() - lastSlideTime > (intervalSeconds >= 5 ? (long) ((intervalSeconds - 2) * 1000 + 500) : (long) (intervalSeconds * 1000 / 2 + 500))) {
            i = this.index - 1;
        } else {
            i = this.index - 2;
        }
        // Any negative result maps to the last item, so both -1 and -2 become count − 1.
        if (i < 0) {
            i = this.count - 1;
        }
        return i;
    }

    public final void hide() {
        backView.clearAnimation();
        frontView.clearAnimation();
        // After this, setItems builds and attaches fresh views for a new show.
        removeAllViews();
        setVisibility(View.GONE);
    }
}
