/*
 * Dispatches messages on its Handler's thread by their what code. Code 1 fills the pro controls:
 * for white balance, scene mode, ISO, exposure and focus it reads what the camera controller
 * supports, hides rows it does not, shows the session's stored value and, unless arg1 is 32,
 * applies it. Code 2 hides black_view, clears the old fragment's background and schedules code 4
 * 200 ms later to allow page switching; 3 marks the activity initialized, 5 hides fl_bling and 6
 * registers media observers and loads media into the RightFragment on a background pool.
 */
package net.sourceforge.ixvenex;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.camera.galaxys10.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import net.sourceforge.ixvenex.fragment.AnimationFragment;
import net.sourceforge.ixvenex.fragment.RightFragment;
import net.sourceforge.ixvenex.helper.LoadMediaTask;

final class UiUpdateHandler extends Handler {
	final MainActivity activity;

	UiUpdateHandler(MainActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message message) {
		super.handleMessage(message);

		// arg1 == 32 keeps the current settings instead of applying the stored ones
		if (message.what == 1) {
			// Moves the pager to page 1 and enables its feature flag before the controls are
			// refreshed.
			activity.viewPager.setCurrentItem(1);

			activity.viewPager.featureEnabled = true;

			activity.updateCameraUi();

			//白平衡支持
			activity.wbModes = activity.cameraController.getSupportedWhiteBalances();
			if (activity.wbModes == null) {
				activity.ll_wb.setVisibility(View.GONE);
			}
			else {
				activity.currentWhiteBalance = activity.cameraSession.getWhiteBalance();

				// Labels are matched by substring in this order and the first match wins: a value
				// containing both cloudy and daylight shows the cloudy label, and a value matching
				// none leaves the label unchanged.
				if (activity.currentWhiteBalance.contains("cloudy"))
					activity.tv_wb.setText(R.string.cloudy);
				else if (activity.currentWhiteBalance.contains("auto"))
					activity.tv_wb.setText(R.string.auto);
				else if (activity.currentWhiteBalance.contains("incandescent"))
					activity.tv_wb.setText(R.string.incandescent);
				else if (activity.currentWhiteBalance.contains("fluorescent"))
					activity.tv_wb.setText(R.string.fluorescent);
				else if (activity.currentWhiteBalance.contains("daylight"))
					activity.tv_wb.setText(R.string.daylight);
				else if (activity.currentWhiteBalance.contains("shade"))
					activity.tv_wb.setText(R.string.shade);
				else if (activity.currentWhiteBalance.contains("twilight"))
					activity.tv_wb.setText(R.string.twilight);
				else if (activity.currentWhiteBalance.contains("warm"))
					activity.tv_wb.setText(R.string.warm);

				// The preview is restarted only when the stored value is not the first entry of
				// the supported list.
				if (message.arg1 != 32 && !activity.currentWhiteBalance.equals(activity.wbModes.get(0))) {
					activity.restartPreview();
				}
			}

			//场景模式支持
			activity.sceneModes = activity.cameraController.getSupportedSceneModes();
			if (activity.sceneModes == null) {
				activity.ll_scene_mode.setVisibility(View.GONE);
			}
			else {
				activity.currentScene = activity.cameraSession.getSceneMode();

				// currentScene must not be null, since a switch on a null String throws; values
				// not listed keep the old label.
				switch (activity.currentScene) {
					case "auto":
						activity.tv_scene_mode.setText(R.string.auto);
						break;
					case "night":
						activity.tv_scene_mode.setText(R.string.night);
						break;
					case "night-portrait":
						activity.tv_scene_mode.setText(R.string.night_portrait);
						break;
					case "beach":
						activity.tv_scene_mode.setText(R.string.beach);
						break;
					case "landscape":
						activity.tv_scene_mode.setText(R.string.landscape);
						break;
					case "snow":
						activity.tv_scene_mode.setText(R.string.snow);
						break;
					case "portrait":
						activity.tv_scene_mode.setText(R.string.portrait);
						break;
					case "sunset":
						activity.tv_scene_mode.setText(R.string.sunset);
						break;
					case "fireworks":
						activity.tv_scene_mode.setText(R.string.fireworks);
						break;
					case "sports":
						activity.tv_scene_mode.setText(R.string.sports);
						break;
				}

				if (message.arg1 != 32 && !activity.currentScene.equals(activity.sceneModes.get(0))) {
					activity.restartPreview();
				}
			}

			//ISO支持
			activity.previousIso = "m";
			if (activity.cameraController.supportsIsoRange()) {
				int i1 = activity.cameraController.getMinimumIso();
				int l1 = activity.cameraController.getMaximumIso();
				ArrayList list = new ArrayList();
				list.add("auto");
				list.add(activity.previousIso);

				int ai[] = new int[]{50, 100, 200, 400, 800, 1600, 3200, 6400};
				list.add(String.valueOf(i1));
				for (int k : ai) {
					if (k > i1 && k < l1)
						list.add(String.valueOf(k));
				}
				list.add(String.valueOf(l1));
				activity.isoValues = list;
			}
			else
				activity.isoValues = activity.cameraController.getSupportedIsos();
			if (activity.isoValues == null) {
				activity.ll_iso.setVisibility(View.GONE);
			} else {
				activity.currentIso = activity.cameraSession.getIso();
				activity.tv_iso.setText(activity.currentIso.contains("auto") ? activity.getResources().getString(R.string.auto) : activity.currentIso);
				activity.sb_iso.setSectionTexts(activity.isoValues);

				// One section per gap between values, from 0 to size-1, so slider position i maps
				// to isoValues entry i; eight values give seven sections.
				activity.sb_iso.getConfigBuilder()
						.sectionCount(activity.isoValues.size() - 1)
						.max(activity.isoValues.size() - 1)
						.min(0.0F)
						.build();

				if (message.arg1 != 32 && !activity.currentIso.equals(activity.isoValues.get(0))) {
					activity.restartPreview();
				}
			}

			/** 曝光支持 */
			if (!activity.cameraController.supportsExposureCompensation())
				activity.ll_exposure.setVisibility(View.GONE);
			else {
				// Exposure is pushed straight to the controller, not through a preview restart,
				// and only when nonzero.
				if (message.arg1 != 32) {
					if (activity.cameraSession.getExposureCompensation() != 0)
						activity.cameraController.setExposureCompensation(activity.cameraSession.getExposureCompensation());
				}
			}

			/**
			 * 对焦支持
			 */
			activity.focusModes = activity.cameraController.getSupportedFocusValues();
			if (!activity.cameraController.supportsFocus() || activity.focusModes == null) {
				activity.ll_focus.setVisibility(View.GONE);
			} else {
				activity.ll_focus.setVisibility(View.VISIBLE);

				String s = activity.cameraSession.getFocusValue(activity.cameraController.isVideo());
				// Each test asks whether the constant contains s, so s matches a full value or a
				// fragment of one; the first branch that matches wins and an unmatched s checks no
				// button.
				if ("focus_mode_auto".contains(s)) {
					activity.rb_focus_auto.setChecked(true);
					activity.tv_focus.setText(R.string.auto);
				} else if ("focus_mode_infinity".contains(s)) {
					activity.rb_infinite.setChecked(true);
					activity.tv_focus.setText(R.string.infinite);
				} else if ("focus_mode_macro".contains(s)) {
					activity.rb_macro_focus.setChecked(true);
					activity.tv_focus.setText(R.string.macro);
				} else if ("focus_mode_locked".contains(s)) {
					activity.rb_lock_focus.setChecked(true);
					activity.tv_focus.setText(R.string.lock_focus);
				} else if ("focus_mode_continuous_picture".contains(s)) {
					activity.rb_continue_focus.setChecked(true);
					activity.tv_focus.setText(R.string.continuous_focus);
				}

				// Continuous picture focus is never set here; every other stored mode is applied
				// unless arg1 is 32.
				if (message.arg1 != 32 && !"focus_mode_continuous_picture".equals(s)) {
					activity.cameraController.setFocusMode(s);
				}
			}

			activity.ll_pro_bar.setVisibility(View.VISIBLE);
		} else if (message.what == 2) {
			activity.black_view.setVisibility(View.GONE);
			//设置相机预览的背景颜色
			View view = ((AnimationFragment)activity.getSupportFragmentManager().findFragmentByTag("OLD")).getView();
			if (view != null)
				view.setBackgroundColor(Color.TRANSPARENT);
			activity.uiHandler.sendEmptyMessageDelayed(4, 200L);
		} else if (message.what == 3) {
			activity.initialized = true;
		} else if (message.what == 4) {
			activity.viewPager.switchAllowed = true;
		} else if (message.what == 5) {
			activity.fl_bling.setVisibility(View.GONE);
		} else if (message.what == 6) {
			activity.registerMediaObservers();
			LoadMediaTask loadmediatask = new LoadMediaTask((RightFragment)activity.fragments.get(2));
			// Each code 6 message creates a new cached thread pool for the load task, with the
			// activity as its only argument.
			loadmediatask.executeOnExecutor(Executors.newCachedThreadPool(), new Context[]{activity});
		}
	}
}
