/*
 * A ViewPager that decides whether its parent may take over a touch sequence, based on the current
 * gallery image's gesture state and the drag direction. It treats exceptions thrown by ViewPager's
 * own interception as no intercept.
 */
package net.sourceforge.ixvenex.myview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.sourceforge.ixvenex.gallery.GalleryAdapter;

public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean swipeLocked = false;

	@Override
	public boolean dispatchTouchEvent(MotionEvent motionEvent) {
		// Requires a GalleryAdapter. When the current page's image reports a negative offset,
		// events pass straight through with no parent handling.
		GestureImageView imageView = ((GalleryAdapter) getAdapter()).getImageView(getCurrentItem());
		if (imageView != null && imageView.getController().getState().getOffset() < 0) {
			return super.dispatchTouchEvent(motionEvent);
		} else {
			getParent().requestDisallowInterceptTouchEvent(true);
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				totalDeltaX = 0;
				totalDeltaY = 0;
				lastX = motionEvent.getX();
				lastY = motionEvent.getY();
				startX = motionEvent.getX();
				initialX = motionEvent.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				float curX = motionEvent.getX();
				float curY = motionEvent.getY();
				// Deltas are summed as absolute steps, so a back-and-forth drag counts its full
				// path.
				totalDeltaX += Math.abs(curX - lastX);
				totalDeltaY += Math.abs(curY - lastY);
				lastX = curX;
				lastY = curY;
				// A gesture that starts within 100 px of the left edge, or that has been mostly
				// vertical so far, is released to the parent.
				if (initialX < 100 || totalDeltaX < totalDeltaY) {
					getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				// On the first page a drag to the right, and on the last page a drag to the left,
				// goes to the parent. With a single page, only the first-page rule applies.
				if (getCurrentItem() == 0) {
					if (!(curX < startX)) {
						getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
				} else if (getCurrentItem() == getAdapter().getCount() - 1) {
					if (!(curX > startX)) {
						getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
				}
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			}
			return super.dispatchTouchEvent(motionEvent);
		}
	}

	private float totalDeltaX;

	private float totalDeltaY;

	private float lastX;

	private float lastY;

	private float startX;

	private float initialX;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While swipeLocked is set, the pager neither intercepts nor handles touches.
		if (!swipeLocked) {
			try {
				// Exceptions from ViewPager's interception are swallowed and reported as not
				// intercepting.
				return super.onInterceptTouchEvent(ev);
			} catch (IllegalArgumentException e) {
				return false;
			} catch (ArrayIndexOutOfBoundsException e) {
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!swipeLocked) {
			return super.onTouchEvent(event);
		}
		return false;
	}

}
