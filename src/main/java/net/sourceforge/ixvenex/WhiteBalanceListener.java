/*
 * When a white balance radio button is checked, shows its text in the label, maps the button to a
 * keyword, and applies the first supported mode containing that keyword to the session before
 * restarting the preview.
 */
package net.sourceforge.ixvenex;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

final class WhiteBalanceListener implements RadioGroup.OnCheckedChangeListener {
	final MainActivity activity;

	WhiteBalanceListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		RadioButton radioButton = group.findViewById(checkedId);


		String s = radioButton.getText().toString();

		activity.tv_wb.setText(s);

		// A button none of these match keeps its displayed text as the keyword.
		if (radioButton.equals(activity.rb_wbauto))
			s = "auto";
		else if (activity.rb_incandescent.equals(radioButton))
			s = "incandescent";
		else if (activity.rb_fluorescent.equals(radioButton))
			s = "fluorescent";
		else if (activity.rb_cloudy.equals(radioButton))
			s = "cloudy";
		else if (activity.rb_daylight.equals(radioButton))
			s = "daylight";
		else if (activity.rb_shade.equals(radioButton))
			s = "shade";
		else if (activity.rb_twilight.equals(radioButton))
			s = "twilight";
		else if (activity.rb_warm.equals(radioButton)) {
			s = "warm";
		}

		// The first supported mode holding the keyword wins, so daylight also matches a
		// cloudy-daylight entry listed earlier; with no match nothing is applied, though the label
		// already changed.
		for (String tempWbMode : (List<String>) activity.wbModes) {

			if (tempWbMode.contains(s)) {

				activity.currentWhiteBalance = tempWbMode;

				activity.cameraSession.setWhiteBalance(tempWbMode);

				activity.restartPreview();
				break;
			}
		}
	}
}
