/*
 * A preference category whose row holds a placeholder sized to the activity's banner container.
 * setActivity must be called before the row is bound, because binding reads the banner and the
 * settingsVisible flag from the activity. Each bind hands a BannerLayoutUpdater, carrying the
 * measured size and the placeholder, to the activity as its preview listener.
 */
package net.sourceforge.ixvenex.myview;

import android.content.Context;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.camera.galaxys10.R;

import net.sourceforge.ixvenex.MainActivity;

public class BannerPreference
  extends PreferenceCategory
{
  private MainActivity activity;
  ViewGroup.LayoutParams layoutParams;
  
  public BannerPreference(Context context)
  {
    super(context);
  }
  
  public BannerPreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public BannerPreference(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }
  
  public BannerPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
  }
  
  @Override
  public final void onBindViewHolder(PreferenceViewHolder holder)
  {
    super.onBindViewHolder(holder);
    View itemView = holder.itemView;
    LinearLayout banner = this.activity.banner_adv_parent;
    // UNSPECIFIED specs let the banner report its natural size with no limit from the parent.
    int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    banner.measure(widthSpec, heightSpec);
    int height = banner.getMeasuredHeight();
    int width = banner.getMeasuredWidth();
    // The bound row layout must contain a view with id view, or the next line fails.
    View placeholder = itemView.findViewById(R.id.view);
    this.layoutParams = placeholder.getLayoutParams();
    // Size the placeholder to match the banner container
    if (this.activity.settingsVisible)
    {
      this.layoutParams.height = height;
      this.layoutParams.width = width;
      placeholder.setLayoutParams(this.layoutParams);
    }
    // A new updater is registered on every bind, with the size measured in that pass.
    this.activity.setPreviewListener(new BannerLayoutUpdater(this, height, width, placeholder));
  }
  
  /**
   * Required before binding; onBindViewHolder reads the banner container and settingsVisible from
   * this activity.
   */
  public final void setActivity(MainActivity activity)
  {
    this.activity = activity;
  }
}
