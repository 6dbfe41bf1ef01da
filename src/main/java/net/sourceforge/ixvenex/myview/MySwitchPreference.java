/*
 * Checkbox preference whose row is restyled in code on every bind and whose state is shown by a
 * switch found in that row. The switch is set from shared preferences under the preference key,
 * defaulting to false, and its changes go to a switch listener. The restyling finds children by
 * position and casts them, so the row layout must keep that structure.
 */
package net.sourceforge.ixvenex.myview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.camera.galaxys10.R;

/**
 * CheckBoxPreference restyled in code, whose state is bound to a SwitchCompat.
 */

public class MySwitchPreference extends CheckBoxPreference {

    public MySwitchPreference(Context context) {
        super(context);
    }

    public MySwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MySwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.itemView;
        // Runs after super, so these settings replace whatever the default binding applied.
        view.setBackgroundResource(R.drawable.btn_selector1);
        view.getLayoutParams().height = getContext().getResources().getDimensionPixelSize(R.dimen.settings_item_height);
        // The row must be a LinearLayout whose first child gets hidden and whose second child is a
        // view group with a TextView first; any other structure throws ClassCastException.
        LinearLayout inner = (LinearLayout) view;
        inner.setPadding(getContext().getResources().getDimensionPixelSize(R.dimen.settings_item_marginLeft), 0, 0, 0);
        inner.getChildAt(0).setVisibility(View.GONE);
        ViewGroup outer = (ViewGroup) inner.getChildAt(1);
        outer.setPadding(0, 0, 0, 0);
        // The cast to LinearLayout params holds because this group's parent is the LinearLayout
        // cast above.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) outer.getLayoutParams();
        lp.leftMargin = 0;
        outer.setLayoutParams(lp);
        TextView tv = (TextView) outer.getChildAt(0);
        // The title is sized to its text and given a fixed 16 sp, sans-serif, black style.
        tv.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTypeface(Typeface.SANS_SERIF);
        tv.setTextColor(Color.BLACK);

        SwitchCompat sw = (SwitchCompat) view.findViewById(R.id.preference_switch);
        // Because the listener is attached before setChecked, it fires whenever the stored value
        // differs from the switch's current state.
        sw.setOnCheckedChangeListener(new SwitchCheckListener(this));
        sw.setChecked(getSharedPreferences().getBoolean(getKey(), false));
    }
}
