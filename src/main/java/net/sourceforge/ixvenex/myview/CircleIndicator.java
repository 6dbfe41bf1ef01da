/*
 * Shows one small dot view per page of a ViewPager inside a LinearLayout. The current page's dot
 * uses the selected drawable and animator, and all other dots use the unselected ones. Attributes
 * supply dot size, margin, drawables, animators, orientation and gravity, and 5 dp or built-in
 * resources fill in any missing value. setViewPager builds the dots, registers the page listener a
 * single time and replays the current page to it.
 */
package net.sourceforge.ixvenex.myview;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.camera.galaxys10.R;
import com.lb.library.DensityUtils;

public class CircleIndicator extends LinearLayout {
    /**
     * -1 marks size and margin as unset; initAttributes replaces any negative value with 5 dp.
     */
    private int margin = -1;
    private int width = -1;
    private int height = -1;

    private int animatorInResId = R.animator.scale_with_alpha;
    /**
     * 0 means there is no separate out animator, so loadOutAnimator derives one from the in
     * animator.
     */
    private int animatorOutResId = 0;

    Animator animatorIn;
    Animator animatorOut;

    /**
     * Zero-duration copies of the in and out animators, used by createIndicators when it builds
     * the dots.
     */
    private Animator selectedAnimator;
    private Animator unselectedAnimator;

    int selectedDrawableRes = com.camera.galaxys10.R.drawable.white_radius;

    int unselectedDrawableRes = com.camera.galaxys10.R.drawable.white_radius;

    ViewPager viewPager;
    int lastPosition = -1;
    private final ViewPager.OnPageChangeListener pageListener=new IndicatorPageListener(this);
    private DataSetObserver dataObserver = new IndicatorDataObserver(this);
    public CircleIndicator(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    private Animator loadInAnimator(Context context) {
        return AnimatorInflater.loadAnimator(context, animatorInResId);
    }
    /**
     * Requires viewPager and its adapter to be non-null, which setViewPager checks first. Old dots
     * are removed, and an empty adapter leaves the layout empty. For example, 4 pages with item 2
     * current give the dots unselected, unselected, selected, unselected.
     */
    final void createIndicators() {
        removeAllViews();
        int count;
        count = viewPager.getAdapter().getCount();
        if (count <= 0) {
            return;
        }
        int currentItem = viewPager.getCurrentItem();
        int orientation = getOrientation();

        for (int i = 0; i < count; i++) {
            if (currentItem == i) {
                addIndicator(orientation, selectedDrawableRes, selectedAnimator);
            }
            else {
                addIndicator(orientation, unselectedDrawableRes, unselectedAnimator);
            }
        }
    }

    /**
     * Each animator is a single instance shared by all dots of its kind. Each call therefore ends
     * any run still going, then retargets that same animator to the new dot and starts it.
     */
    private void addIndicator(int orientation, int resId, Animator animator) {
        if (animator.isRunning()) {
            animator.end();
            animator.cancel();
        }

        View Indicator = new View(getContext());
        Indicator.setBackgroundResource(resId);
        // addView wraps width and height in LinearLayout.LayoutParams, which the cast below
        // depends on. Margins are set on both sides, along the orientation only.
        addView(Indicator, width, height);
        LayoutParams lp = (LayoutParams) Indicator.getLayoutParams();
        if (orientation == LinearLayout.HORIZONTAL) {
            lp.leftMargin = margin;
            lp.rightMargin = margin;
        }
        else {
            lp.topMargin = margin;
            lp.bottomMargin = margin;
        }
        Indicator.setLayoutParams(lp);
        animator.setTarget(Indicator);
        animator.start();
    }

    /**
     * TypedArray indices are read as: in animator 0, out animator 1, selected drawable 2,
     * unselected drawable 3 (falling back to the selected one), gravity 4, height 5, margin 6,
     * orientation 7 and width 8. Without attrs only the defaults below apply, and orientation and
     * gravity keep LinearLayout's own values.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
            width = ta.getDimensionPixelSize(8, -1);
            height = ta.getDimensionPixelSize(5, -1);
            margin = ta.getDimensionPixelSize(6, -1);

            animatorInResId = ta.getResourceId(0, R.animator.scale_with_alpha);
            animatorOutResId = ta.getResourceId(1, 0);
            selectedDrawableRes = ta.getResourceId(2, com.camera.galaxys10.R.drawable.white_radius);
            unselectedDrawableRes = ta.getResourceId(3, selectedDrawableRes);

            int orientation = ta.getInt(7, -1);
            // Any value other than VERTICAL, including the missing value -1, gives HORIZONTAL.
            setOrientation(orientation == VERTICAL ? VERTICAL : HORIZONTAL);

            int gravity = ta.getInt(4, -1);
            // A negative or missing gravity becomes CENTER.
            gravity = gravity < 0 ? Gravity.CENTER : gravity;
            setGravity(gravity);

            ta.recycle();
        }

        width = width < 0 ? DensityUtils.dpToPx(context, 5) : width;
        height = height < 0 ? DensityUtils.dpToPx(context, 5) : height;
        margin = margin < 0 ? DensityUtils.dpToPx(context, 5) : margin;

        // A resource id of 0 from XML falls back to the built-in animator, just as the drawables
        // do at the end.
        animatorInResId = (animatorInResId == 0) ? R.animator.scale_with_alpha : animatorInResId;
        animatorIn = loadInAnimator(context);

        selectedAnimator = loadInAnimator(context);
        selectedAnimator.setDuration(0);

        animatorOut=loadOutAnimator(context);
        unselectedAnimator = loadOutAnimator(context);
        unselectedAnimator.setDuration(0);

        selectedDrawableRes = (selectedDrawableRes == 0) ? com.camera.galaxys10.R.drawable.white_radius : selectedDrawableRes;
        unselectedDrawableRes = (unselectedDrawableRes == 0) ? selectedDrawableRes : unselectedDrawableRes;
    }

    /**
     * Without an out resource, this inflates a fresh copy of the in animator and gives it a
     * ReverseInterpolator. Each call returns a new Animator, so animatorOut and unselectedAnimator
     * are separate objects.
     */
    private Animator loadOutAnimator(Context context) {
        Animator animatorOut;
        if (animatorOutResId == 0) {
            animatorOut=AnimatorInflater.loadAnimator(context, animatorInResId);
            animatorOut.setInterpolator(new ReverseInterpolator(this));
        }
        else {
            animatorOut=AnimatorInflater.loadAnimator(context, animatorOutResId);
        }
        return animatorOut;
    }

    /**
     * A null pager or adapter is still stored, but nothing else happens. lastPosition goes back to
     * -1. Removing the listener before adding it keeps repeated calls from registering it twice.
     */
    public final void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        if (this.viewPager != null && this.viewPager.getAdapter() != null) {
            lastPosition = -1;
            createIndicators();
            this.viewPager.removeOnPageChangeListener(pageListener);
            this.viewPager.addOnPageChangeListener(pageListener);
            pageListener.onPageSelected(this.viewPager.getCurrentItem());
        }
    }
}
