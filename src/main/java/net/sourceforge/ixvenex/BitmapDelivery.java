/*
 * Runnable that captures a session and a bitmap, and when run passes the bitmap to that session's
 * onBitmapReady.
 */
package net.sourceforge.ixvenex;

import android.graphics.Bitmap;

final class BitmapDelivery implements Runnable {
	final CameraSession task;
	final Bitmap bitmap;

	BitmapDelivery(CameraSession task, Bitmap bitmap) {
		this.task = task;
		this.bitmap = bitmap;
	}

	public final void run() {
		task.onBitmapReady(bitmap);
	}
}
