/*
 * Connects MainActivity's view fields to a layout and later disconnects them. The constructor
 * looks up each view by resource id under a root view, checks its type and stores it in the
 * matching activity field. Five setting rows also get click listeners, and those rows are kept in
 * this object's own fields. unbind reverses this work: it nulls every activity field it filled and
 * removes the five listeners, and it may run only once, since a second call throws.
 */
package net.sourceforge.ixvenex;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.camera.galaxys10.R;

import net.sourceforge.ixvenex.myview.BubbleSeekBar;
import net.sourceforge.ixvenex.myview.CircleImageview;
import net.sourceforge.ixvenex.myview.CircleIndicator;
import net.sourceforge.ixvenex.myview.MultiStateToggleButton;
import net.sourceforge.ixvenex.myview.MyViewpager;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; it is non-null from construction until unbind, and its null value is
   * what marks the bindings as cleared.
   */
  private MainActivity target;

  /**
   * Row that got the white-balance click listener. With the four fields below, these are the only
   * views whose listeners unbind must remove, so they are held here rather than read back from the
   * activity after its fields are nulled.
   */
  private View viewWb;

  private View viewSceneMode;

  private View viewIso;

  private View viewExposure;

  private View viewFocus;

  /**
   * Uses the window's decor view as the search root, so ids resolve anywhere in the activity's
   * window; the content view must already be set or the required lookups below fail.
   */
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Order matters only on failure: each required lookup throws when its id is missing. A failure
   * part way through leaves earlier activity fields assigned and later ones null, and no binding
   * is returned that could be unbound.
   */
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // Holds each clickable row between lookup, cast and listener setup before it is copied into
    // the matching kept field.
    View view;
    // The class argument drives the type check, so a view at this id that is not a MyViewpager
    // fails the bind here, with a message naming field 'viewPager', instead of causing a cast
    // error later in the activity.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", MyViewpager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CircleIndicator.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", RelativeLayout.class);
    target.switch_flash = Utils.findRequiredViewAsType(source, R.id.switch_flash, "field 'switch_flash'", ImageButton.class);
    target.seekbar_brightness = Utils.findRequiredViewAsType(source, R.id.seekbar_brightness, "field 'seekbar_brightness'", AppCompatSeekBar.class);
    target.top_bar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'top_bar'", LinearLayout.class);
    target.take_photo = Utils.findRequiredViewAsType(source, R.id.take_photo, "field 'take_photo'", ImageButton.class);
    target.gallery = Utils.findRequiredViewAsType(source, R.id.gallery, "field 'gallery'", CircleImageview.class);
    target.switch_video = Utils.findRequiredViewAsType(source, R.id.switch_video, "field 'switch_video'", ImageButton.class);
    target.photo_mode = Utils.findRequiredViewAsType(source, R.id.photo_mode, "field 'photo_mode'", MultiStateToggleButton.class);
    target.btn_close_pro = Utils.findRequiredViewAsType(source, R.id.btn_close_pro, "field 'btn_close_pro'", AppCompatButton.class);
    target.ll_pro_bar = Utils.findRequiredViewAsType(source, R.id.ll_pro_bar, "field 'll_pro_bar'", LinearLayout.class);
    target.tv_wb = Utils.findRequiredViewAsType(source, R.id.tv_wb, "field 'tv_wb'", TextView.class);
    target.tv_scene_mode = Utils.findRequiredViewAsType(source, R.id.tv_scene_mode, "field 'tv_scene_mode'", TextView.class);
    target.tv_iso = Utils.findRequiredViewAsType(source, R.id.tv_iso, "field 'tv_iso'", TextView.class);
    target.tv_focus = Utils.findRequiredViewAsType(source, R.id.tv_focus, "field 'tv_focus'", TextView.class);
    target.tv_video_time = Utils.findRequiredViewAsType(source, R.id.tv_video_time, "field 'tv_video_time'", TextView.class);
    target.ll_video_time = Utils.findRequiredViewAsType(source, R.id.ll_video_time, "field 'll_video_time'", LinearLayout.class);
    target.iv_indicator = Utils.findRequiredViewAsType(source, R.id.iv_indicator, "field 'iv_indicator'", ImageView.class);
    target.pause_video = Utils.findRequiredViewAsType(source, R.id.pause_video, "field 'pause_video'", ImageButton.class);
    // The eight white-balance option buttons get their own fields, separate from the group rg_wb
    // bound after them, which gives the activity direct access to each button.
    target.rb_wbauto = Utils.findRequiredViewAsType(source, R.id.rb_wbauto, "field 'rb_wbauto'", RadioButton.class);
    target.rb_incandescent = Utils.findRequiredViewAsType(source, R.id.rb_incandescent, "field 'rb_incandescent'", RadioButton.class);
    target.rb_fluorescent = Utils.findRequiredViewAsType(source, R.id.rb_fluorescent, "field 'rb_fluorescent'", RadioButton.class);
    target.rb_daylight = Utils.findRequiredViewAsType(source, R.id.rb_daylight, "field 'rb_daylight'", RadioButton.class);
    target.rb_cloudy = Utils.findRequiredViewAsType(source, R.id.rb_cloudy, "field 'rb_cloudy'", RadioButton.class);
    target.rb_shade = Utils.findRequiredViewAsType(source, R.id.rb_shade, "field 'rb_shade'", RadioButton.class);
    target.rb_twilight = Utils.findRequiredViewAsType(source, R.id.rb_twilight, "field 'rb_twilight'", RadioButton.class);
    target.rb_warm = Utils.findRequiredViewAsType(source, R.id.rb_warm, "field 'rb_warm'", RadioButton.class);
    target.rg_wb = Utils.findRequiredViewAsType(source, R.id.rg_wb, "field 'rg_wb'", RadioGroup.class);
    // sb_exposure and sb_iso are bound as BubbleSeekBar, not as the AppCompatSeekBar used for
    // seekbar_brightness, so the layout must keep that class at these ids.
    target.sb_exposure = Utils.findRequiredViewAsType(source, R.id.sb_exposure, "field 'sb_exposure'", BubbleSeekBar.class);
    target.hsv_wb = Utils.findRequiredViewAsType(source, R.id.hsv_wb, "field 'hsv_wb'", HorizontalScrollView.class);
    target.ll_exposure_bar = Utils.findRequiredViewAsType(source, R.id.ll_exposure_bar, "field 'll_exposure_bar'", LinearLayout.class);
    target.sb_iso = Utils.findRequiredViewAsType(source, R.id.sb_iso, "field 'sb_iso'", BubbleSeekBar.class);
    target.rg_focus_distance = Utils.findRequiredViewAsType(source, R.id.rg_focus_distance, "field 'rg_focus_distance'", RadioGroup.class);
    target.rb_focus_auto = Utils.findRequiredViewAsType(source, R.id.rb_focus_auto, "field 'rb_focus_auto'", RadioButton.class);
    target.rb_infinite = Utils.findRequiredViewAsType(source, R.id.rb_infinite, "field 'rb_infinite'", RadioButton.class);
    target.rb_macro_focus = Utils.findRequiredViewAsType(source, R.id.rb_macro_focus, "field 'rb_macro_focus'", RadioButton.class);
    target.rb_lock_focus = Utils.findRequiredViewAsType(source, R.id.rb_lock_focus, "field 'rb_lock_focus'", RadioButton.class);
    target.rb_continue_focus = Utils.findRequiredViewAsType(source, R.id.rb_continue_focus, "field 'rb_continue_focus'", RadioButton.class);
    target.hsv_scene = Utils.findRequiredViewAsType(source, R.id.hsv_scene, "field 'hsv_scene'", HorizontalScrollView.class);
    target.rg_scene = Utils.findRequiredViewAsType(source, R.id.rg_scene, "field 'rg_scene'", RadioGroup.class);
    target.rb_scene_auto = Utils.findRequiredViewAsType(source, R.id.rb_scene_auto, "field 'rb_scene_auto'", RadioButton.class);
    target.rb_landscape = Utils.findRequiredViewAsType(source, R.id.rb_landscape, "field 'rb_landscape'", RadioButton.class);
    target.rb_snow = Utils.findRequiredViewAsType(source, R.id.rb_snow, "field 'rb_snow'", RadioButton.class);
    target.rb_beach = Utils.findRequiredViewAsType(source, R.id.rb_beach, "field 'rb_beach'", RadioButton.class);
    target.rb_sunset = Utils.findRequiredViewAsType(source, R.id.rb_sunset, "field 'rb_sunset'", RadioButton.class);
    target.rb_night = Utils.findRequiredViewAsType(source, R.id.rb_night, "field 'rb_night'", RadioButton.class);
    target.rb_portrait = Utils.findRequiredViewAsType(source, R.id.rb_portrait, "field 'rb_portrait'", RadioButton.class);
    target.rb_sports = Utils.findRequiredViewAsType(source, R.id.rb_sports, "field 'rb_sports'", RadioButton.class);
    target.rb_fireworks = Utils.findRequiredViewAsType(source, R.id.rb_fireworks, "field 'rb_fireworks'", RadioButton.class);
    target.rb_night_portrait = Utils.findRequiredViewAsType(source, R.id.rb_night_portrait, "field 'rb_night_portrait'", RadioButton.class);
    target.layout_iso = Utils.findRequiredViewAsType(source, R.id.layout_iso, "field 'layout_iso'", LinearLayout.class);
    target.tv_exposure = Utils.findRequiredViewAsType(source, R.id.tv_exposure, "field 'tv_exposure'", TextView.class);
    target.pro_layout = Utils.findRequiredViewAsType(source, R.id.pro_layout, "field 'pro_layout'", FrameLayout.class);
    target.ll_setting_topbar = Utils.findRequiredViewAsType(source, R.id.ll_setting_topbar, "field 'll_setting_topbar'", LinearLayout.class);
    // Clickable rows are found untyped and then cast because one object is needed twice: as the
    // LinearLayout field and as the view that carries the listener. The description names both
    // uses, so a missing id reports the field and the method together.
    view = Utils.findRequiredView(source, R.id.ll_wb, "field 'll_wb' and method 'onClick'");
    target.ll_wb = Utils.castView(view, R.id.ll_wb, "field 'll_wb'", LinearLayout.class);
    viewWb = view;
    // The listener is attached after the field is set, so the activity already holds the row by
    // the time it can be clicked; the listener is built with this binding and the activity.
    view.setOnClickListener(new WhiteBalanceClickListener(this, target));
    // The same find, cast, keep and attach sequence repeats for scene mode, ISO, exposure and
    // focus. Each kept view must stay paired with its listener, because unbind detaches listeners
    // only through these five fields.
    view = Utils.findRequiredView(source, R.id.ll_scene_mode, "field 'll_scene_mode' and method 'onClick'");
    target.ll_scene_mode = Utils.castView(view, R.id.ll_scene_mode, "field 'll_scene_mode'", LinearLayout.class);
    viewSceneMode = view;
    view.setOnClickListener(new SceneModeClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.ll_iso, "field 'll_iso' and method 'onClick'");
    target.ll_iso = Utils.castView(view, R.id.ll_iso, "field 'll_iso'", LinearLayout.class);
    viewIso = view;
    view.setOnClickListener(new IsoClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.ll_exposure, "field 'll_exposure' and method 'onClick'");
    target.ll_exposure = Utils.castView(view, R.id.ll_exposure, "field 'll_exposure'", LinearLayout.class);
    viewExposure = view;
    view.setOnClickListener(new ExposureClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.ll_focus, "field 'll_focus' and method 'onClick'");
    target.ll_focus = Utils.castView(view, R.id.ll_focus, "field 'll_focus'", LinearLayout.class);
    viewFocus = view;
    view.setOnClickListener(new FocusClickListener(this, target));
    // A failure in these later lookups happens after all five row listeners are already attached.
    target.tv_exposure_name = Utils.findRequiredViewAsType(source, R.id.tv_exposure_name, "field 'tv_exposure_name'", TextView.class);
    target.tv_focus_name = Utils.findRequiredViewAsType(source, R.id.tv_focus_name, "field 'tv_focus_name'", TextView.class);
    target.tv_iso_name = Utils.findRequiredViewAsType(source, R.id.tv_iso_name, "field 'tv_iso_name'", TextView.class);
    target.tv_wb_name = Utils.findRequiredViewAsType(source, R.id.tv_wb_name, "field 'tv_wb_name'", TextView.class);
    target.tv_scene_mode_name = Utils.findRequiredViewAsType(source, R.id.tv_scene_mode_name, "field 'tv_scene_mode_name'", TextView.class);
    target.ll_setting_view = Utils.findRequiredViewAsType(source, R.id.ll_setting_view, "field 'll_setting_view'", LinearLayout.class);
    target.tv_setting = Utils.findRequiredViewAsType(source, R.id.tv_setting, "field 'tv_setting'", TextView.class);
    target.ll_pro_select_bar = Utils.findRequiredViewAsType(source, R.id.ll_pro_select_bar, "field 'll_pro_select_bar'", LinearLayout.class);
    target.ll_brightness = Utils.findRequiredViewAsType(source, R.id.ll_brightness, "field 'll_brightness'", LinearLayout.class);
    target.touch_fl = Utils.findRequiredViewAsType(source, R.id.touch_fl, "field 'touch_fl'", FrameLayout.class);
    // Field and id names differ here: field fl_preview is filled from id preview. The description
    // carries the field name, so an error points at fl_preview.
    target.fl_preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'fl_preview'", FrameLayout.class);
    target.switch_camera = Utils.findRequiredViewAsType(source, R.id.switch_camera, "field 'switch_camera'", ImageButton.class);
    target.settings = Utils.findRequiredViewAsType(source, R.id.settings, "field 'settings'", ImageButton.class);
    target.img_stamp_lable = Utils.findRequiredViewAsType(source, R.id.img_stamp_lable, "field 'img_stamp_lable'", ImageView.class);
    target.open_flash = Utils.findRequiredViewAsType(source, R.id.open_flash, "field 'open_flash'", ImageButton.class);
    target.fl_bling = Utils.findRequiredViewAsType(source, R.id.fl_bling, "field 'fl_bling'", FrameLayout.class);
    target.three_d_ani = Utils.findRequiredViewAsType(source, R.id.three_d_ani, "field 'three_d_ani'", FrameLayout.class);
    target.black_view = Utils.findRequiredViewAsType(source, R.id.black_view, "field 'black_view'", FrameLayout.class);
    // The app wall and banner containers are required like the camera views, so a layout without
    // appwallview, banner_adv_parent or fl_banner_wrapper fails to bind.
    target.appwallview = Utils.findRequiredViewAsType(source, R.id.appwallview, "field 'appwallview'", FrameLayout.class);
    target.banner_adv_parent = Utils.findRequiredViewAsType(source, R.id.banner_adv_parent, "field 'banner_adv_parent'", LinearLayout.class);
    target.fl_banner_wrapper = Utils.findRequiredViewAsType(source, R.id.fl_banner_wrapper, "field 'fl_banner_wrapper'", FrameLayout.class);
    target.lottie = Utils.findRequiredViewAsType(source, R.id.lottie, "field 'lottie'", LottieAnimationView.class);
    // Another renamed pair: field thumbAnim comes from id thumb_anim. This is the last lookup, so
    // the activity's fields are complete only once it succeeds.
    target.thumbAnim = Utils.findRequiredViewAsType(source, R.id.thumb_anim, "field 'thumbAnim'", AppCompatImageView.class);
  }

  /**
   * Undoes the constructor: every activity field it assigned is set back to null and the five row
   * listeners are removed, dropping the activity's references into the view tree.
   */
  @Override
  public final void unbind() {
    // Reads target into a local so that the instance field can be cleared first while the local is
    // still used for nulling.
    MainActivity target = this.target;
    // Makes unbind single-use: after the first call target is null, so a second call throws
    // IllegalStateException instead of repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // This list mirrors the constructor's assignments one for one; a view field added there needs
    // a matching line here, or the activity keeps that reference after unbinding.
    target.viewPager = null;
    target.indicator = null;
    target.content = null;
    target.switch_flash = null;
    target.seekbar_brightness = null;
    target.top_bar = null;
    target.take_photo = null;
    target.gallery = null;
    target.switch_video = null;
    target.photo_mode = null;
    target.btn_close_pro = null;
    target.ll_pro_bar = null;
    target.tv_wb = null;
    target.tv_scene_mode = null;
    target.tv_iso = null;
    target.tv_focus = null;
    target.tv_video_time = null;
    target.ll_video_time = null;
    target.iv_indicator = null;
    target.pause_video = null;
    target.rb_wbauto = null;
    target.rb_incandescent = null;
    target.rb_fluorescent = null;
    target.rb_daylight = null;
    target.rb_cloudy = null;
    target.rb_shade = null;
    target.rb_twilight = null;
    target.rb_warm = null;
    target.rg_wb = null;
    target.sb_exposure = null;
    target.hsv_wb = null;
    target.ll_exposure_bar = null;
    target.sb_iso = null;
    target.rg_focus_distance = null;
    target.rb_focus_auto = null;
    target.rb_infinite = null;
    target.rb_macro_focus = null;
    target.rb_lock_focus = null;
    target.rb_continue_focus = null;
    target.hsv_scene = null;
    target.rg_scene = null;
    target.rb_scene_auto = null;
    target.rb_landscape = null;
    target.rb_snow = null;
    target.rb_beach = null;
    target.rb_sunset = null;
    target.rb_night = null;
    target.rb_portrait = null;
    target.rb_sports = null;
    target.rb_fireworks = null;
    target.rb_night_portrait = null;
    target.layout_iso = null;
    target.tv_exposure = null;
    target.pro_layout = null;
    target.ll_setting_topbar = null;
    // These five row fields point at the same objects as viewWb and its siblings. Nulling them
    // here leaves the listeners attached until the kept references are used below.
    target.ll_wb = null;
    target.ll_scene_mode = null;
    target.ll_iso = null;
    target.ll_exposure = null;
    target.ll_focus = null;
    target.tv_exposure_name = null;
    target.tv_focus_name = null;
    target.tv_iso_name = null;
    target.tv_wb_name = null;
    target.tv_scene_mode_name = null;
    target.ll_setting_view = null;
    target.tv_setting = null;
    target.ll_pro_select_bar = null;
    target.ll_brightness = null;
    target.touch_fl = null;
    target.fl_preview = null;
    target.switch_camera = null;
    target.settings = null;
    target.img_stamp_lable = null;
    target.open_flash = null;
    target.fl_bling = null;
    target.three_d_ani = null;
    target.black_view = null;
    target.appwallview = null;
    target.banner_adv_parent = null;
    target.fl_banner_wrapper = null;
    target.lottie = null;
    target.thumbAnim = null;

    // Listeners are removed through the kept views because the activity fields are already null by
    // now. Each listener was built with this binding and the activity, so detaching it cuts the
    // path from the view back to them.
    viewWb.setOnClickListener(null);
    // Clearing the kept reference after detaching drops this binding's last link to the row view.
    viewWb = null;
    viewSceneMode.setOnClickListener(null);
    viewSceneMode = null;
    viewIso.setOnClickListener(null);
    viewIso = null;
    viewExposure.setOnClickListener(null);
    viewExposure = null;
    viewFocus.setOnClickListener(null);
    viewFocus = null;
  }
}
