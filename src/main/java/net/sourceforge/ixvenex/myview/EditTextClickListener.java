/*
 * Dialog button handler that reads the edit text, trims it, stores it as a string under the
 * preference's key in its shared preferences and dismisses the dialog. The save uses apply, so it
 * is written asynchronously.
 */
package net.sourceforge.ixvenex.myview;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.EditText;

final class EditTextClickListener implements DialogInterface.OnClickListener {
    private final MyEditTextPreference preference;
    private final EditText editText;

    EditTextClickListener(MyEditTextPreference myEditTextPreference, EditText editText) {
        preference = myEditTextPreference;
        this.editText = editText;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Trimming means whitespace-only input is saved as an empty string and "  12 " as "12".
        String value = this.editText.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        SharedPreferences preferences = this.preference.getSharedPreferences();
        preferences.edit().putString(this.preference.getKey(),value).apply();
        dialog.dismiss();
    }
}
