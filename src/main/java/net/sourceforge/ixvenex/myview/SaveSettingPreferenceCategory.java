/*
 * Category header that shows the save-settings title with the free storage reported by the
 * activity, in GB from 1024 up and in MB below that. setActivity must be called before the row is
 * bound, because binding reads the activity directly. Text is set only when the row view is an
 * AppCompatTextView.
 */
package net.sourceforge.ixvenex.myview;

import android.content.Context;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.camera.galaxys10.R;

import java.text.DecimalFormat;

import net.sourceforge.ixvenex.MainActivity;

public class SaveSettingPreferenceCategory extends PreferenceCategory {
    private MainActivity activity;

    public SaveSettingPreferenceCategory(Context context) {
        super(context);
    }

    public SaveSettingPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SaveSettingPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder preferenceViewHolder) {
        super.onBindViewHolder(preferenceViewHolder);
        // The value is treated as megabytes: 1024 or more is divided by 1024 and shown with a GB
        // suffix.
        long avalibSpace = activity.getAvailableSpaceMb();
        // "#.00" always prints two decimals and no leading zero: 1536 gives "1.50", 512 gives
        // "512.00", and 0.5 would print ".50".
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        if (preferenceViewHolder.itemView instanceof AppCompatTextView) {
            AppCompatTextView appCompatTextView = (AppCompatTextView) preferenceViewHolder.itemView;
            // The two branches cover every value, so one of the two texts is always set; both wrap
            // the free-memory label in full-width brackets with a full-width colon.
            if (avalibSpace >= 1024) {
                appCompatTextView.setText(String.format(getContext().getResources().getString(R.string.save_settings) + "（" + getContext().getResources().getString(R.string.free_memory) + "：%sGB）", decimalFormat.format((float) avalibSpace/1024.0f)));
            } else if (avalibSpace < 1024) {
                appCompatTextView.setText(String.format(getContext().getResources().getString(R.string.save_settings) + "（" + getContext().getResources().getString(R.string.free_memory) + "：%sMB）", decimalFormat.format((float) avalibSpace)));
            }
        }
    }

    public final void setActivity(MainActivity activity) {
        this.activity = activity;
    }
}
