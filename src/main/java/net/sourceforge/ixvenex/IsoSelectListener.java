/*
 * Handles the ISO slider: it looks up the chosen entry in the activity's ISO list, shows it, saves
 * it to preferences, restarts the preview and records it as the current ISO.
 */
package net.sourceforge.ixvenex;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.camera.galaxys10.R;

import net.sourceforge.ixvenex.myview.OnProgressChangedListener;

final class IsoSelectListener implements OnProgressChangedListener
{
    final MainActivity activity;

    IsoSelectListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    @Override
    public final void onProgressChanged(int i)
    {
        // The progress value is used directly as an index into isoValues, so it must stay within
        // that list's bounds.
        String s = (String)activity.isoValues.get(i);
        TextView textview = activity.tv_iso;
        String s1;
        SharedPreferences.Editor editor;
        // Any entry containing auto is shown with the localized auto text, while the raw entry is
        // what gets saved.
        if(s.contains("auto"))
        {
            s1 = activity.getResources().getString(R.string.auto);
        } else
        {
            s1 = s;
        }
        textview.setText(s1);
        editor = activity.preferences.edit();
        editor.putString("preference_iso", s);
        if(s.equalsIgnoreCase("auto"))
        {
            // Only an exact, case-insensitive auto match also resets the stored exposure time.
            editor.putLong("preference_exposure_time", 33333333L);
        } else
        if(s.equals("m"))
        {
            // manual mode: use the camera's current ISO if it can report one
            if(activity.cameraController.camera == null || !activity.cameraController.camera.isManualIsoSupported())
            {
                // This falls back to 800, so with no camera open the saved ISO and the current ISO
                // both become 800.
                s = "800";
                editor.putString("preference_iso", "800");
            } else
            {
                int j = activity.cameraController.camera.getManualIso();
                s = String.valueOf(j);
                editor.putString("preference_iso", String.valueOf(j));
            }
        }
        // The edits are applied before the preview restarts. currentIso receives the resolved
        // value, so choosing m with a camera that reports ISO 400 ends up as 400, not m.
        editor.apply();
        activity.restartPreview();
        activity.currentIso = s;
    }
}
