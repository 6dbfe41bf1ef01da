package net.sourceforge.ixvenex.myview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.camera.galaxys10.R;

import java.util.List;

/**
 * Seek bar from min to max divided into sectionCount sections. While the thumb is dragged a bubble
 * window above it shows the value. On release the thumb slides to the nearest section mark, and
 * only the end of that slide reports the value to the OnProgressChangedListener.
 */
public class BubbleSeekBar extends View {
    Context context;
    WindowManager windowManager;
    BubbleView bubbleView;
    WindowManager.LayoutParams bubbleLayoutParams = new WindowManager.LayoutParams();
    // Never set in this app; the bubble is shown only while the thumb is handled.
    boolean alwaysShowBubble = false;
    int animDuration;
    OnProgressChangedListener progressListener;
    int bubbleRadius;
    int bubbleColor;
    int bubbleTextColor;
    float bubbleTextSize;
    // False from the start of a snap animation until its end or cancel.
    boolean animationFinished = true;
    float progress;
    float min;
    float max;
    float delta;
    int sectionCount;
    float trackLeft;
    float trackRight;
    float trackLength;
    float thumbCenterX;
    // x of the bubble window, and that x when the thumb is at trackLeft.
    float bubbleCenterX;
    float bubbleCenterRawX;
    private float bubbleTop;
    boolean isFloatType;

    private List<?> sectionTexts;
    private int trackColor;
    private int secondTrackColor;
    private int thumbColor;
    private int textColor;
    private int trackSize;
    private int thumbRadius;
    private int thumbRadiusOnDragging;
    private int sectionTextSize;
    private int sectionTextGap;
    // True from a touch down until the bubble fade or the snap animation finishes.
    private boolean thumbDragging;
    private float downThumbX;
    private float dragOffset;
    private SnapThumbTask snapTask;
    private ValueAnimator snapAnimator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleSeekBar, defStyleAttr, 0);
        min = a.getFloat(R.styleable.BubbleSeekBar_bsb_min, 0.0f);
        max = a.getFloat(R.styleable.BubbleSeekBar_bsb_max, 100.0f);
        delta = max - min;
        progress = a.getFloat(R.styleable.BubbleSeekBar_bsb_progress, min);
        sectionCount = a.getInt(R.styleable.BubbleSeekBar_bsb_section_count, 10);
        trackColor = a.getColor(R.styleable.BubbleSeekBar_bsb_track_color, ContextCompat.getColor(context, R.color.bubble_seek_bar_track));
        secondTrackColor = a.getColor(R.styleable.BubbleSeekBar_bsb_second_track_color, ContextCompat.getColor(context, R.color.bubble_seek_bar_second_track));
        thumbColor = a.getColor(R.styleable.BubbleSeekBar_bsb_thumb_color, ContextCompat.getColor(context, R.color.bubble_seek_bar_thumb));
        bubbleColor = a.getColor(R.styleable.BubbleSeekBar_bsb_bubble_color, ContextCompat.getColor(context, R.color.bubble_seek_bar_bubble));
        textColor = a.getColor(R.styleable.BubbleSeekBar_bsb_text_color, ContextCompat.getColor(context, R.color.bubble_seek_bar_text));
        isFloatType = a.getBoolean(R.styleable.BubbleSeekBar_bsb_is_float_type, false);
        animDuration = a.getInt(R.styleable.BubbleSeekBar_bsb_anim_duration, 200);
        a.recycle();
        progress = Math.max(min, Math.min(max, progress));
        bubbleTextColor = 0xFF000000;
        trackSize = dp(2);
        thumbRadius = dp(7);
        thumbRadiusOnDragging = dp(10);
        sectionTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        sectionTextGap = dp(4);
        bubbleRadius = dp(16);
        bubbleTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextAlign(Paint.Align.CENTER);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        bubbleView = new BubbleView(this, context);
        // BubbleView always measures to a 3r square.
        bubbleView.measure(0, 0);
        bubbleLayoutParams.gravity = Gravity.START | Gravity.TOP;
        bubbleLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        bubbleLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        bubbleLayoutParams.format = PixelFormat.TRANSLUCENT;
        bubbleLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        bubbleLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public BubbleConfigBuilder getConfigBuilder() {
        return new BubbleConfigBuilder(this);
    }

    /**
     * Labels drawn under the section marks, the first under min. Entries are shown with
     * String.valueOf.
     */
    public void setSectionTexts(List<?> sectionTexts) {
        this.sectionTexts = sectionTexts;
        post(new RequestLayoutTask(this));
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.progressListener = listener;
    }

    /**
     * Moves the thumb to the value, kept within min..max. The listener is not called.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(min, Math.min(max, progress));
        thumbCenterX = thumbXOf(this.progress);
        if (bubbleView.getParent() != null) {
            post(new DelayedUpdateTask(this));
        }
        invalidate();
    }

    public int getProgress() {
        return Math.round(progress);
    }

    /**
     * The progress rounded to one decimal.
     */
    public float getProgressFloat() {
        return Math.round(progress * 10.0f) / 10.0f;
    }

    private float thumbXOf(float value) {
        if (delta <= 0) {
            return trackLeft;
        }
        return trackLeft + (value - min) * trackLength / delta;
    }

    private float trackCenterY() {
        return getPaddingTop() + thumbRadiusOnDragging;
    }

    private String sectionText(int index) {
        return String.valueOf(sectionTexts.get(index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getPaddingTop() + thumbRadiusOnDragging * 2 + getPaddingBottom();
        // Half of the widest label is kept free at both ends so the end labels are not cut.
        float edge = thumbRadiusOnDragging;
        if (sectionTexts != null && !sectionTexts.isEmpty()) {
            paint.setTextSize(sectionTextSize);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            height += sectionTextGap + (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
            for (int i = 0; i < sectionTexts.size(); i++) {
                edge = Math.max(edge, paint.measureText(sectionText(i)) / 2.0f);
            }
        }
        setMeasuredDimension(resolveSize(dp(180), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        trackLeft = getPaddingLeft() + edge;
        trackRight = getMeasuredWidth() - getPaddingRight() - edge;
        trackLength = trackRight - trackLeft;
        // A thumb held or sliding keeps its place.
        if (!thumbDragging && animationFinished) {
            thumbCenterX = thumbXOf(progress);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bar may have moved on screen, so a shown bubble is placed again after layout.
        if (bubbleView.getParent() != null) {
            post(new DelayedUpdateTask(this));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = trackCenterY();
        paint.setStrokeWidth(trackSize);
        paint.setColor(secondTrackColor);
        canvas.drawLine(trackLeft, centerY, thumbCenterX, centerY, paint);
        paint.setColor(trackColor);
        canvas.drawLine(thumbCenterX, centerY, trackRight, centerY, paint);
        if (sectionCount > 0) {
            float step = trackLength / sectionCount;
            paint.setTextSize(sectionTextSize);
            float baseline = centerY + thumbRadiusOnDragging + sectionTextGap - paint.getFontMetrics().ascent;
            for (int i = 0; i <= sectionCount; i++) {
                float x = trackLeft + i * step;
                paint.setColor(x <= thumbCenterX ? secondTrackColor : trackColor);
                canvas.drawCircle(x, centerY, trackSize * 1.5f, paint);
                if (sectionTexts != null && i < sectionTexts.size()) {
                    paint.setColor(textColor);
                    canvas.drawText(sectionText(i), x, baseline, paint);
                }
            }
        }
        paint.setColor(thumbColor);
        canvas.drawCircle(thumbCenterX, centerY, thumbDragging ? thumbRadiusOnDragging : thumbRadius, paint);
        // The snap animation moves bubbleCenterX; the bubble window follows it here.
        if (bubbleView.getParent() != null && Math.round(bubbleCenterX) != bubbleLayoutParams.x) {
            bubbleLayoutParams.x = Math.round(bubbleCenterX);
            windowManager.updateViewLayout(bubbleView, bubbleLayoutParams);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch drops a pending snap, ends a running one at once (which reports it) and
                // stops a bubble fade.
                if (snapTask != null) {
                    removeCallbacks(snapTask);
                    snapTask = null;
                }
                if (snapAnimator != null && snapAnimator.isStarted()) {
                    snapAnimator.end();
                }
                snapAnimator = null;
                bubbleView.animate().cancel();
                getParent().requestDisallowInterceptTouchEvent(true);
                thumbDragging = true;
                downThumbX = thumbCenterX;
                // A touch on the thumb drags it from where it was taken; elsewhere the thumb jumps
                // under the finger.
                dragOffset = Math.abs(event.getX() - thumbCenterX) <= thumbRadiusOnDragging ? thumbCenterX - event.getX() : 0.0f;
                moveThumb(event.getX() + dragOffset);
                showBubble();
                break;
            case MotionEvent.ACTION_MOVE:
                if (thumbDragging) {
                    moveThumb(event.getX() + dragOffset);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (thumbDragging) {
                    if (thumbCenterX != downThumbX) {
                        // The bubble stays a moment, then the thumb snaps and the value is reported.
                        snapTask = new SnapThumbTask(this);
                        postDelayed(snapTask, animDuration);
                    } else {
                        // An unmoved thumb only fades the bubble out; nothing is reported.
                        post(new BubbleFadeTask(this));
                    }
                }
                break;
        }
        return true;
    }

    private void moveThumb(float x) {
        thumbCenterX = Math.max(trackLeft, Math.min(trackRight, x));
        progress = trackLength > 0 ? (thumbCenterX - trackLeft) * delta / trackLength + min : min;
        refreshBubble();
        invalidate();
    }

    private void showBubble() {
        if (bubbleView.getParent() != null) {
            bubbleView.setAlpha(1.0f);
            refreshBubble();
            return;
        }
        locateBubble();
        refreshBubble();
        bubbleView.setAlpha(0.0f);
        bubbleView.setVisibility(VISIBLE);
        // BubbleAddListener adds the bubble window as the fade-in starts.
        bubbleView.animate().alpha(1.0f).setDuration(animDuration).setListener(new BubbleAddListener(this)).start();
    }

    /**
     * Places the bubble so its tail points at the top of the thumb when the thumb is at trackLeft.
     */
    void locateBubble() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        bubbleCenterRawX = location[0] + trackLeft - bubbleView.getMeasuredWidth() / 2.0f;
        // The tail tip is a third of the radius above the bubble's bottom edge.
        bubbleTop = location[1] + trackCenterY() - thumbRadiusOnDragging - (bubbleView.getMeasuredHeight() - bubbleRadius / 3.0f);
    }

    /**
     * Moves the bubble with the thumb and shows the current value in it.
     */
    void refreshBubble() {
        bubbleCenterX = bubbleCenterRawX + thumbCenterX - trackLeft;
        bubbleLayoutParams.x = Math.round(bubbleCenterX);
        bubbleLayoutParams.y = Math.round(bubbleTop);
        if (bubbleView.getParent() != null) {
            windowManager.updateViewLayout(bubbleView, bubbleLayoutParams);
        }
        bubbleView.setText(isFloatType ? String.valueOf(getProgressFloat()) : String.valueOf(getProgress()));
    }

    void hideBubble() {
        bubbleView.setVisibility(GONE);
        if (bubbleView.getParent() != null) {
            windowManager.removeViewImmediate(bubbleView);
        }
    }

    void finishAnimation() {
        thumbDragging = false;
        snapTask = null;
    }

    /**
     * Slides the thumb to the nearest section mark (or leaves it in place without sections).
     */
    void animateProgress() {
        float target = thumbCenterX;
        if (sectionCount > 0 && trackLength > 0) {
            float step = trackLength / sectionCount;
            target = trackLeft + Math.round((thumbCenterX - trackLeft) / step) * step;
        }
        snapAnimator = ValueAnimator.ofFloat(thumbCenterX, target);
        snapAnimator.setDuration(animDuration);
        snapAnimator.addUpdateListener(new ProgressUpdateListener(this));
        snapAnimator.addListener(new ProgressEndListener(this));
        snapAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (snapTask != null) {
            removeCallbacks(snapTask);
        }
        hideBubble();
        super.onDetachedFromWindow();
    }
}
