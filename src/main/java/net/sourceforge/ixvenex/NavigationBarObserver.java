/*
 * Reacts to changes of the global navigationbar_is_min setting by resizing the gallery bottom bar
 * of the RightFragment kept at index 2 of the activity's fragment list.
 */
package net.sourceforge.ixvenex;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.camera.galaxys10.R;

import net.sourceforge.ixvenex.fragment.RightFragment;
import net.sourceforge.ixvenex.helper.MediaUtils;

final class NavigationBarObserver extends ContentObserver {
	final MainActivity activity;

	NavigationBarObserver(MainActivity activity, Handler handler) {
		super(handler);

		this.activity = activity;
	}

	@Override
	public final void onChange(boolean arg0) {
		int flag = Settings.Global.getInt(activity.getContentResolver(), "navigationbar_is_min", 0);

		RightFragment frag = (RightFragment) activity.fragments.get(2);

		LinearLayout linearLayout = frag.galleryBottombar;

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)linearLayout.getLayoutParams();

		// A value of 1 gives the bar its base height and no padding; any other value, including
		// the default 0 when the setting is absent, adds the navigation bar height to both the
		// bar's height and its bottom padding, keeping its content clear of that strip.
		if (flag == 1) {
			params.height = (int) activity.getResources().getDimension(R.dimen.bar_height);

			linearLayout.setLayoutParams(params);

			frag.galleryBottombar.setPadding(0, 0, 0, 0);
		} else {
			params.height = (int) activity.getResources().getDimension(R.dimen.bar_height) + MediaUtils.getNavigationBarHeight(activity);

			linearLayout.setLayoutParams(params);

			frag.galleryBottombar.setPadding(0, 0, 0, MediaUtils.getNavigationBarHeight(activity));
		}
	}
}
