/*
 * Runs when the reset dialog is confirmed. It wipes all default shared preferences except a
 * done_first_time flag and notifies the activity. It then relaunches the app's launch activity.
 */
package net.sourceforge.ixvenex.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

final class ResetConfirmListener implements DialogInterface.OnClickListener {
    final ResetPreferenceListener parent;

    ResetConfirmListener(ResetPreferenceListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = this.parent.settingsFragment.sharedPreferences.edit();
        editor.clear();
        // Written after clear, so this flag is the one entry left set to true once the reset is
        // applied.
        editor.putBoolean("done_first_time", true);
        editor.apply();
        this.parent.settingsFragment.activity.onSettingsReset();
        // Relaunch the app so the cleared settings take effect
        Intent intent = this.parent.settingsFragment.activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(this.parent.settingsFragment.activity.getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The relaunch is started with isShowAdv set to false.
        intent.putExtra("isShowAdv", false);
        this.parent.settingsFragment.startActivity(intent);
    }
}
