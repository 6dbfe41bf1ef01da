/*
 * Draws the view's image as an anti-aliased circle, with an optional fill behind it and an
 * optional ring around it. Each image setter turns the current drawable into a Bitmap through
 * updateBitmap, and updateShader then builds a clamped BitmapShader whose matrix center-crops that
 * bitmap into the largest square that fits inside the padding. The ready flag holds this work back
 * until init has run, because the superclass constructor can already set an image. onDraw only
 * paints circles from the rectangles and radii that updateShader cached, and the scale type stays
 * fixed to center-crop.
 */
package net.sourceforge.ixvenex.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.camera.galaxys10.R;
import com.lb.library.DensityUtils;

public class CircleImageview extends ImageView {

    private static final ScaleType defaultScaleType = ScaleType.CENTER_CROP;

    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    /**
     * Area the image circle fills: either equal to borderRect, or borderRect shrunk inward when
     * the ring must not overlap the image.
     */
    private final RectF imageRect = new RectF();

    /**
     * Largest square centered inside the padding, taken from calculateBounds on every shader
     * update.
     */
    private final RectF borderRect = new RectF();

    /**
     * Reused for every update and reset to identity before the new scale and offset are applied.
     */
    private final Matrix shaderMatrix = new Matrix();

    private final Paint imagePaint = new Paint();

    private final Paint borderPaint = new Paint();

    private final Paint fillPaint = new Paint();

    private int bitmapWidth;

    private int bitmapHeight;

    private float imageRadius;

    private float borderRadius;

    private Bitmap bitmap;

    private BitmapShader shader;

    private int borderColor = Color.BLACK;

    private int borderWidth = 0;

    private int backgroundColor = Color.TRANSPARENT;

    /**
     * False until init runs. Setters called before that only set pendingSetup, because the paints
     * and rectangles are not yet assigned while the superclass constructor is running.
     */
    private boolean ready;

    private boolean pendingSetup;
    private Context context;

    /**
     * When true, no bitmap is made and onDraw hands drawing to ImageView itself.
     */
    private boolean useDefaultDraw;

    /**
     * Kept here and applied only to imagePaint, so it tints the shader paint instead of going to
     * ImageView.
     */
    private ColorFilter colorFilter;

    /**
     * When true, the image keeps the full borderRect and the ring is drawn over its edge.
     */
    private boolean borderOverlay;

    public CircleImageview(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CircleImageview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageview(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Indices into R.styleable.CircleImageView are read as border color (0), overlay flag (1),
        // border width (2) and fill color (3). The one-argument constructor skips this and keeps
        // the field defaults.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        borderWidth = a.getDimensionPixelSize(
                2, 0);
        borderColor = a.getColor(0, Color.BLACK);
        borderOverlay = a.getBoolean(1, false);
        backgroundColor = a.getColor(3, 0);
        a.recycle();
        init();
    }

    /**
     * A BitmapDrawable hands back its own bitmap. A ColorDrawable is drawn into a 2x2 bitmap,
     * which the clamped shader stretches to a single color. Any other drawable is rendered at its
     * intrinsic size. Null input, or an exception such as createBitmap rejecting a drawable with
     * no intrinsic size (-1), gives null, and onDraw then paints nothing.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(2, 2, bitmapConfig);
            }
            else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        bitmapConfig);
            }

            Canvas canvas = new Canvas(bitmap);
            // Bounds cover the whole bitmap so the drawable fills it completely.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs at the end of the constructors that call it. It fixes the scale type through the
     * superclass, since this class's setScaleType only validates, and then replays any update
     * requested before ready was set.
     */
    private void init() {
        super.setScaleType(defaultScaleType);
        ready = true;
        if (pendingSetup) {
            updateShader();
            pendingSetup = false;
        }
    }

    /**
     * imagePaint can still be null when setColorFilter is reached from the superclass constructor,
     * before the field initializers have run.
     */
    private void updateColorFilter() {
        if (imagePaint != null) {
            imagePaint.setColorFilter(colorFilter);
        }
    }

    private void updateBitmap() {
        if (useDefaultDraw) {
            bitmap = null;
        }
        else {
            bitmap = drawableToBitmap(getDrawable());
        }
        updateShader();
    }

    /**
     * Returns early before init, when width and height are both zero (onSizeChanged calls again
     * after layout), or when there is no bitmap, in which case it only repaints.
     */
    private void updateShader() {

        if (!ready) {
            pendingSetup = true;
            return;
        }

        if (getWidth() == 0 && getHeight() == 0) {
            return;
        }

        if (bitmap == null) {
            invalidate();
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(backgroundColor);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        borderRect.set(calculateBounds());
        // The radius puts the stroke's center line inside the square. A 100x100 borderRect with
        // borderWidth 4 gives (100 - 4) / 2 = 48, so the ring's outer edge reaches 50.
        borderRadius = Math.min((borderRect.height() - borderWidth) / 2.0f,
                (borderRect.width() - borderWidth) / 2.0f);

        imageRect.set(borderRect);
        // Without overlay, the image area is inset by borderWidth - 1 on each side, so it sits one
        // pixel under the ring. With width 4, a 100 square becomes 94 and imageRadius becomes 47.
        if (!borderOverlay && borderWidth > 0) {
            imageRect.inset(borderWidth - 1.0f, borderWidth - 1.0f);
        }
        imageRadius = Math.min(imageRect.height() / 2.0f, imageRect.width() / 2.0f);

        updateColorFilter();

        shaderMatrix.set(null);

        float scale;
        float dx = 0;
        float dy = 0;

        // Center-crop compares aspect ratios by cross-multiplying, then scales so the image covers
        // the whole area and centers the overflow. A 400x200 bitmap in a 100x100 area gives 40000
        // > 20000, so scale = 100 / 200 = 0.5 and dx = (100 - 200) * 0.5 = -50, cutting off a
        // quarter on each side.
        if (bitmapWidth * imageRect.height() > imageRect.width() * bitmapHeight) {
            scale = imageRect.height() / (float) bitmapHeight;
            dx = (imageRect.width() - bitmapWidth * scale) * 0.5f;
        }
        else {
            scale = imageRect.width() / (float) bitmapWidth;
            dy = (imageRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Offsets are rounded by adding 0.5 and casting to int, which truncates toward zero, so
        // -50 becomes -49. imageRect's origin is added because the shader works in view
        // coordinates.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + imageRect.left, (int) (dy + 0.5f) + imageRect.top);

        shader.setLocalMatrix(shaderMatrix);

        invalidate();
    }

    /**
     * A 200x100 view with no padding gives sideLength 100, left (200 - 100) / 2 = 50 and top 0,
     * which is the square from (50, 0) to (150, 100).
     */
    private RectF calculateBounds() {
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        int sideLength = Math.min(availableWidth, availableHeight);

        float left = getPaddingLeft() + (availableWidth - sideLength) / 2f;
        float top = getPaddingTop() + (availableHeight - sideLength) / 2f;

        return new RectF(left, top, left + sideLength, top + sideLength);
    }

    @Override
    public ColorFilter getColorFilter() {
        return colorFilter;
    }

    /**
     * Always reports center-crop, whatever was passed to setScaleType.
     */
    @Override
    public ScaleType getScaleType() {
        return defaultScaleType;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (useDefaultDraw) {
            super.onDraw(canvas);
        }
        else if (bitmap != null) {

            // Every circle is drawn this many pixels inside its computed radius; the value is 1.5
            // passed through dpToPx.
            int padding = DensityUtils.dpToPx(context, 1.5f);

            // The fill is skipped when it is fully transparent. It is drawn first so the image
            // covers it, and the ring is drawn last on top.
            if (backgroundColor != Color.TRANSPARENT) {
                canvas.drawCircle(imageRect.centerX(), imageRect.centerY(), imageRadius - padding, fillPaint);
            }
            canvas.drawCircle(imageRect.centerX(), imageRect.centerY(), imageRadius - padding, imagePaint);
            if (borderWidth > 0) {
                canvas.drawCircle(borderRect.centerX(), borderRect.centerY(), borderRadius - padding, borderPaint);
            }
        }
    }

    /**
     * A new size moves the centered square, so the bounds and shader matrix are rebuilt.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    /**
     * Only false is accepted, and even that is not passed on to ImageView.
     */
    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // This is an identity check, so setting the same filter object again causes no repaint.
        if (cf == colorFilter) {
            return;
        }
        colorFilter = cf;
        updateColorFilter();
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // ImageView stores the new drawable first, because updateBitmap reads it back through
        // getDrawable(); the other image setters follow the same order.
        super.setImageBitmap(bm);
        updateBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBitmap();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateBitmap();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        updateBitmap();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding shifts the content square, so the shader is rebuilt; the same applies to the
        // relative variant below.
        super.setPadding(left, top, right, bottom);
        updateShader();
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        super.setPaddingRelative(start, top, end, bottom);
        updateShader();
    }

    /**
     * Only CENTER_CROP is accepted, and even it is ignored here since init already applied it. Any
     * other type throws.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != defaultScaleType) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

}
