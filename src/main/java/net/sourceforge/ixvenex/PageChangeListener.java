/*
 * Reacts to the camera view pager. Selecting page 2 hides the indicator and unchecks the light
 * checkbox in the left fragment. During scrolling, the overlay controls fade with the scroll
 * offset. Each time a scroll settles exactly on a page, a PageScrollRunnable is posted 30 ms later
 * to pause or resume the preview for that page.
 */
package net.sourceforge.ixvenex;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;

import com.camera.galaxys10.R;

import net.sourceforge.ixvenex.helper.MediaUtils;

final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener
{
	final MainActivity	activity;

	// width used to scale the fade of the overlay views
	final int			pageWidth;

	PageChangeListener(MainActivity activity, int pageWidth)
	{
		super();

		this.activity = activity;
		this.pageWidth = pageWidth;
	}

	@Override
	public final void onPageSelected(int position)
	{
		boolean isFragment = position == 2;
		activity.indicator.setVisibility(isFragment ? View.GONE : View.VISIBLE);
		if (isFragment)
			((CheckBox) activity.leftFragment.getView().findViewById(R.id.cb_light))
				.setChecked(false);
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		float alpha = 0f;
		// With pageWidth 1080, position 0 at offset 540 gives alpha 0.5, and position 1 at offset
		// 270 gives (1080-270)/1080 = 0.75.
		if (position == 0)
			alpha = (float) positionOffsetPixels / pageWidth;
		else
			alpha = (float) (pageWidth - positionOffsetPixels) / pageWidth;

		// The view alphas are left alone while position is 2, and also at position 1 when alpha
		// comes out as exactly 0.
		if (!(position == 1 && alpha == 0) && position != 2)
			MediaUtils.setViewsAlpha(alpha, new View[] { activity.lottie,
				activity.appwallview, activity.top_bar, activity.take_photo,
				activity.gallery, activity.switch_video, activity.pause_video,
				activity.ll_pro_bar, activity.btn_close_pro,
				activity.img_stamp_lable });

		// An offset of 0 means the pager rests on a page, so the preview change is only scheduled
		// once the pager has stopped moving.
		if (positionOffsetPixels == 0)
			activity.viewPager.postDelayed(
				new PageScrollRunnable(PageChangeListener.this, position), 30L);
	}
}
