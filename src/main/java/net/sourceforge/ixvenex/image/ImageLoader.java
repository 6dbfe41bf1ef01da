package net.sourceforge.ixvenex.image;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sourceforge.ixvenex.model.MediaItem;

/**
 * The app's image loader. Pictures are decoded off the UI thread, scaled down to about the size
 * they are shown at, turned by the item's stored rotation, kept in a memory cache and set on the
 * view on the UI thread.
 */
public final class ImageLoader {

    private static final int THUMBNAIL_SIZE = 256;

    private static ExecutorService executor;
    private static LruCache<String, Bitmap> cache;
    private static Handler mainHandler;

    /**
     * Sets up the loader threads and a cache of an eighth of the heap.
     */
    public static synchronized void init(Application application) {
        if (executor != null) {
            return;
        }
        executor = Executors.newFixedThreadPool(2);
        mainHandler = new Handler(Looper.getMainLooper());
        cache = new BitmapCache((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    /**
     * Shows the item at screen size: a photo, or a video's first frame.
     */
    public static void loadImage(Context context, ImageView imageView, MediaItem item) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        load(imageView, item, Math.max(metrics.widthPixels, metrics.heightPixels));
    }

    /**
     * Shows the item at thumbnail size.
     */
    public static void loadThumbnail(Context context, ImageView imageView, MediaItem item) {
        load(imageView, item, THUMBNAIL_SIZE);
    }

    private static void load(ImageView imageView, MediaItem item, int maxSize) {
        init(null);
        File file = new File(item.getPath());
        // A changed file, rotation or size gives a new key, so a stale picture is never reused.
        String key = item.getPath() + "|" + file.lastModified() + "|" + item.getRotation() + "|" + maxSize;
        // The tag marks the picture the view waits for; a recycled view drops late results.
        imageView.setTag(key);
        Bitmap bitmap = cache.get(key);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        executor.execute(new DecodeTask(imageView, item, key, maxSize));
    }

    static Bitmap decode(MediaItem item, int maxSize) {
        Bitmap bitmap;
        if (item.isImage()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(item.getPath(), options);
            int sampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= maxSize) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeFile(item.getPath(), options);
        } else {
            bitmap = ThumbnailUtils.createVideoThumbnail(item.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
        }
        // The rotation stored with the item is the only one applied; EXIF is not read again.
        if (bitmap != null && item.getRotation() % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(item.getRotation());
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    static void deliver(final ImageView imageView, final String key, final Bitmap bitmap) {
        if (bitmap != null) {
            cache.put(key, bitmap);
        }
        mainHandler.post(new ShowBitmapTask(imageView, key, bitmap));
    }

    private static final class BitmapCache extends LruCache<String, Bitmap> {
        BitmapCache(int maxBytes) {
            super(maxBytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    }

    private static final class DecodeTask implements Runnable {
        private final ImageView imageView;
        private final MediaItem item;
        private final String key;
        private final int maxSize;

        DecodeTask(ImageView imageView, MediaItem item, String key, int maxSize) {
            this.imageView = imageView;
            this.item = item;
            this.key = key;
            this.maxSize = maxSize;
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            try {
                bitmap = decode(item, maxSize);
            } catch (RuntimeException | OutOfMemoryError e) {
                e.printStackTrace();
            }
            deliver(imageView, key, bitmap);
        }
    }

    private static final class ShowBitmapTask implements Runnable {
        private final ImageView imageView;
        private final String key;
        private final Bitmap bitmap;

        ShowBitmapTask(ImageView imageView, String key, Bitmap bitmap) {
            this.imageView = imageView;
            this.key = key;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            if (!key.equals(imageView.getTag())) {
                return;
            }
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageDrawable(null);
            }
        }
    }
}
