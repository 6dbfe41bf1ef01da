/*
 * When a scene radio button is checked, shows its text in the scene label, takes the scene value
 * from the button's String tag, applies it to the camera session, restarts the preview and records
 * it as the current scene.
 */
package net.sourceforge.ixvenex;

import android.widget.RadioButton;
import android.widget.RadioGroup;

final class SceneModeListener implements RadioGroup.OnCheckedChangeListener {
	final MainActivity activity;

	SceneModeListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioButton radioButton = group.findViewById(checkedId);

		activity.tv_scene_mode.setText(radioButton.getText());

		String s = (String)group.findViewById(checkedId).getTag();

		activity.cameraSession.setSceneMode(s);

		activity.restartPreview();

		activity.currentScene = s;
	}
}
