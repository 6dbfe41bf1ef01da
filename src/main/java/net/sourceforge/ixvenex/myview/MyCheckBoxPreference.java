/*
 * A checkbox preference that uses its own widget layout and restyles the row on each bind: custom
 * background and height, left padding, hidden icon, no text indent, and a 16 sp black sans-serif
 * title. The checkbox is found by id, given a CheckBoxChangeListener for this preference, and set
 * from the stored boolean.
 */
package net.sourceforge.ixvenex.myview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.camera.galaxys10.R;

public class MyCheckBoxPreference extends CheckBoxPreference {

	public MyCheckBoxPreference(Context context) {
		super(context);
		this.context = context;
		// Every constructor sets this widget layout, which supplies the preference_checkbox view
		// looked up during binding.
		setWidgetLayoutResource(R.layout.preference_widget_my_checkbox);
	}

	public MyCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setWidgetLayoutResource(R.layout.preference_widget_my_checkbox);
	}

	public MyCheckBoxPreference(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		setWidgetLayoutResource(R.layout.preference_widget_my_checkbox);
	}

	public MyCheckBoxPreference(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
		setWidgetLayoutResource(R.layout.preference_widget_my_checkbox);
	}

	@Override
	public final void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		final View itemView = holder.itemView;
		itemView.setBackgroundResource(R.drawable.btn_selector1);
		itemView.getLayoutParams().height = context.getResources()
				.getDimensionPixelSize(R.dimen.settings_item_height);
		// Assumes the row is a LinearLayout with the icon at child 0 and a text group at child 1
		// whose first child is the title TextView. Any other row structure makes these casts fail.
		final LinearLayout layout = (LinearLayout) itemView;
		int left = context.getResources().getDimensionPixelSize(
				R.dimen.settings_item_marginLeft);
		// root
		layout.setPadding(left, 0, 0, 0);
		// icon
		layout.getChildAt(0).setVisibility(View.GONE);
		// text
		final ViewGroup textGroup = (ViewGroup) layout.getChildAt(1);
		textGroup.setPadding(0, 0, 0, 0);
		final LinearLayout.LayoutParams lpt1 = (LinearLayout.LayoutParams) textGroup
				.getLayoutParams();
		lpt1.leftMargin = 0;
		textGroup.setLayoutParams(lpt1);
		// title
		final TextView titleView = (TextView) textGroup.getChildAt(0);
		titleView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleView.setTextColor(Color.BLACK);
		titleView.setTypeface(Typeface.SANS_SERIF);
		checkBox = (AppCompatCheckBox) itemView
				.findViewById(R.id.preference_checkbox);
		// The listener is attached before setChecked, so it also fires when the stored value
		// differs from the box's current state.
		checkBox.setOnCheckedChangeListener(new CheckBoxChangeListener(this));

		// Reads the stored boolean for the key from the preferences, defaulting to false when absent.
		checkBox.setChecked(getSharedPreferences().getBoolean(getKey(),
				false));
	}

	private AppCompatCheckBox checkBox;

	/**
	 * Kept from the constructor for the dimension lookups done during binding.
	 */
	private Context context;
}
