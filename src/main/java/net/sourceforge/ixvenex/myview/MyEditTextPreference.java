/*
 * An edit-text preference whose click opens a custom rename dialog, prefilled with the stored
 * string, in place of the built-in dialog, and shows it higher on the screen.
 */
package net.sourceforge.ixvenex.myview;

import android.content.Context;
import android.support.v7.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.camera.galaxys10.R;
import com.lb.library.KeyboardUtil;
import com.lb.library.ScreenUtils;

public class MyEditTextPreference extends EditTextPreference {

	public MyEditTextPreference(Context context) {
		super(context);
	}

	public MyEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyEditTextPreference(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MyEditTextPreference(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected final void onClick() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_rename_new, null);
		EditText editText = (EditText) view
				.findViewById(R.id.rename_dialog_edit);
		editText.setHint("");
		// A missing value shows as empty text. Select-all on focus lets typing replace the whole
		// value.
		editText.setText(getSharedPreferences().getString(getKey(), ""));
		editText.setSelectAllOnFocus(true);
		KeyboardUtil.showSoftInput(editText, getContext());

		// The positive button's EditTextClickListener receives this preference and the field.
		// Cancel has no listener and only closes the dialog; show() has already created the window
		// edited below.
		android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getContext()).setTitle(
				R.string.main_rename).setView(view)
				.setIcon(getDialogIcon())
				.setPositiveButton(R.string.txt_sure,
						new EditTextClickListener(this, editText))
				.setNegativeButton(R.string.cancel, null).show();

		// Shift the dialog upwards by a fifth of the screen height
		WindowManager.LayoutParams attributes = dialog.getWindow()
				.getAttributes();
		// The minus applies before the integer division, which truncates toward zero. A 1920 px
		// screen gives -1920 / 5 = -384, and a 1921 px screen also gives -384.
		attributes.y = -ScreenUtils.getScreenHeight(getContext()) / 5;
		dialog.getWindow().setAttributes(attributes);

	}
}
