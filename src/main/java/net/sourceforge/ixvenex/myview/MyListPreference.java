/*
 * List preference that reads a title from its styled attributes when it is built and writes it
 * into a custom title text view on each bind.
 */
package net.sourceforge.ixvenex.myview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.camera.galaxys10.R;

public class MyListPreference extends ListPreference {
    private String titleAttr;

    public MyListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 is the first attribute of the styleable; the array is recycled right after the
        // read, as TypedArray requires.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyListPreference);
        this.titleAttr = typedArray.getString(0);
        typedArray.recycle();
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ((TextView) holder.itemView.findViewById(R.id.tv_title_text)).setText(this.titleAttr);
    }
}
