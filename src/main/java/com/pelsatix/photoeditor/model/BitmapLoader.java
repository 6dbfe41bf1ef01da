/*
 * Reads the file twice: first for its size only, to pick a power-of-two sample size, then for
 * mutable pixels at that sample size. The EXIF orientation tag then picks a matrix, and a new
 * bitmap is drawn through it. If the tag is normal, unknown or unreadable, the decoded bitmap is
 * returned unchanged. Null comes back when either decode yields nothing.
 */
package com.pelsatix.photoeditor.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Decodes a picture file for editing: scaled down to a longest side and turned upright by its
 * EXIF orientation.
 */
public final class BitmapLoader {

    private BitmapLoader() {
    }

    /**
     * Returns null when the file is no readable picture.
     */
    public static Bitmap load(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // With inJustDecodeBounds no pixels are decoded and only the size is filled in, so a size
        // that is not positive means the file gave no picture.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Example: a 4000x3000 photo with maxSide 2048 gives 4000/1 > 2048, then 4000/2 = 2000 is
        // not, so sample is 2 and the decode is about 2000x1500.
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        // Fresh options, so inJustDecodeBounds from the first pass is not carried over; inMutable
        // lets later code draw on the result.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        try {
            // A missing tag counts as normal, which reaches the default branch and returns the
            // decoded bitmap without a copy.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.preScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    matrix.preScale(1, -1);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    // setRotate replaces the identity matrix, and mirroring after the rotation
                    // gives the transpose.
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
                default:
                    return bitmap;
            }
        } catch (IOException e) {
            return bitmap;
        }
        // Rotations by 90 or 270 swap width and height; the true flag filters the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
