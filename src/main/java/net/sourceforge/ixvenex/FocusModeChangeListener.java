/*
 * Applies the focus mode chosen in a radio group: the checked button's text goes to the focus
 * label, and its string tag selects the mode string passed to the camera controller.
 */
package net.sourceforge.ixvenex;

import android.widget.RadioButton;
import android.widget.RadioGroup;

final class FocusModeChangeListener implements android.widget.RadioGroup.OnCheckedChangeListener
{
    final MainActivity activity;

    FocusModeChangeListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radiogroup, int i)
    {
        RadioButton radiobutton = radiogroup.findViewById(i);
        // The tag must be a String because it is cast here and used as the switch key; a null tag
        // would throw in the switch.
        String tag = (String)radiobutton.getTag();
        activity.tv_focus.setText(radiobutton.getText());
        String s = null;
        switch(tag)
        {
        case "0x40":
            s = "focus_mode_auto";
            break;

        case "0x41":
            s = "focus_mode_infinity";
            break;

        case "0x42":
            s = "focus_mode_macro";
            break;

        case "0x43":
            s = "focus_mode_locked";
            break;

        case "0x44":
            s = "focus_mode_continuous_picture";
            break;

        // A tag outside the five listed leaves s null, and that null is what reaches setFocusMode.
        default:
            break;
        }
        activity.cameraController.setFocusMode(s);
    }
}
