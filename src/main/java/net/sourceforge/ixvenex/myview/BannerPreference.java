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

/**
 * Settings row that reserves space the size of the activity's banner container.
 */
public class BannerPreference
  extends PreferenceCategory
{
  private MainActivity activity;
  ViewGroup.LayoutParams layoutParams;
  
  public BannerPreference(Context paramContext)
  {
    super(paramContext);
  }
  
  public BannerPreference(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }
  
  public BannerPreference(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }
  
  public BannerPreference(Context paramContext, AttributeSet paramAttributeSet, int paramInt1, int paramInt2)
  {
    super(paramContext, paramAttributeSet, paramInt1, paramInt2);
  }
  
  /**
   * setActivity must be called before binding, or activity is null here.
   */
  @Override
  public final void onBindViewHolder(PreferenceViewHolder paramViewHolder)
  {
    super.onBindViewHolder(paramViewHolder);
    View localView1 = paramViewHolder.itemView;
    LinearLayout localLinearLayout = this.activity.banner_adv_parent;
    // Mode 0 is UNSPECIFIED, so the banner measures at its natural size, not bounded by any
    // parent.
    int i = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    int j = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    localLinearLayout.measure(i, j);
    int k = localLinearLayout.getMeasuredHeight();
    int m = localLinearLayout.getMeasuredWidth();
    View localView2 = localView1.findViewById(R.id.view);
    this.layoutParams = localView2.getLayoutParams();
    // Size the placeholder to match the banner container
    if (this.activity.settingsVisible)
    {
      this.layoutParams.height = k;
      this.layoutParams.width = m;
      localView2.setLayoutParams(this.layoutParams);
    }
    // Registered on every bind, even when settings are hidden, so the measured size and
    // placeholder still reach the activity.
    this.activity.setPreviewListener(new BannerLayoutUpdater(this, k, m, localView2));
  }
  
  public final void setActivity(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }
}
