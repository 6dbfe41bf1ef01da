/*
 * Wires LeftFragment's fields and listeners to the views in its inflated layout, and undoes that
 * wiring on unbind. The constructor looks up each required view by id, casts it to the field's
 * type, assigns it into the fragment and attaches a listener, keeping its own reference to every
 * view that got one. unbind clears the fragment's fields and then detaches each listener through
 * those kept references; it can run only once per binding.
 */
package net.sourceforge.ixvenex.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.camera.galaxys10.R;

public class LeftFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value marks the bindings as already
   * cleared.
   */
  private LeftFragment target;

  /**
   * Each of these keeps a view that received a listener, so unbind can still remove it after the
   * fragment's fields are nulled.
   */
  private View soundView;
  private View gridView;
  private View faceView;
  private View takepicView;
  private View proView;
  private View lightView;
  private View timerView;
  private View exposureView;
  private View voiceView;

  public LeftFragment_ViewBinding(final LeftFragment target, View source) {
    this.target = target;

    // findRequiredView fails at bind time if the id is not in the layout; the description string
    // is used only in that error message.
    View view = Utils.findRequiredView(source, R.id.cb_sound, "field 'cb_sound' and method 'onCheckedChanged'");
    target.cb_sound = Utils.castView(view, R.id.cb_sound, "field 'cb_sound'", CheckBox.class);
    // The view is kept here for unbind, then given a check-change listener built with both this
    // binding and the fragment.
    soundView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new SoundCheckListener(this, target));

    view = Utils.findRequiredView(source, R.id.cb_grid, "field 'cb_grid' and method 'onCheckedChanged'");
    target.cb_grid = Utils.castView(view, R.id.cb_grid, "field 'cb_grid'", CheckBox.class);
    gridView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new GridCheckListener(this, target));

    view = Utils.findRequiredView(source, R.id.cb_face, "field 'cb_face' and method 'onCheckedChanged'");
    target.cb_face = Utils.castView(view, R.id.cb_face, "field 'cb_face'", CheckBox.class);
    faceView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new FaceCheckListener(this, target));

    // Burst mode, the professional button and the timer get click listeners rather than
    // check-change listeners, even though they are CheckBoxes.
    view = Utils.findRequiredView(source, R.id.cb_takepic, "field 'cb_takepic' and method 'onClick'");
    target.cb_takepic = Utils.castView(view, R.id.cb_takepic, "field 'cb_takepic'", CheckBox.class);
    takepicView = view;
    view.setOnClickListener(new BurstClickListener(this, target));

    view = Utils.findRequiredView(source, R.id.cb_professional, "field 'cb_professional' and method 'onClick'");
    target.cb_professional = Utils.castView(view, R.id.cb_professional, "field 'cb_professional'", CheckBox.class);
    proView = view;
    view.setOnClickListener(new ProModeClickListener(this, target));

    view = Utils.findRequiredView(source, R.id.cb_light, "field 'cb_light' and method 'onCheckedChanged'");
    target.cb_light = Utils.castView(view, R.id.cb_light, "field 'cb_light'", CheckBox.class);
    lightView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new LightCheckListener(this, target));

    view = Utils.findRequiredView(source, R.id.cb_timer, "field 'cb_timer' and method 'onClick'");
    target.cb_timer = Utils.castView(view, R.id.cb_timer, "field 'cb_timer'", CheckBox.class);
    timerView = view;
    view.setOnClickListener(new TimerClickListener(this, target));

    view = Utils.findRequiredView(source, R.id.cb_exposure, "field 'cb_exposure' and method 'onCheckedChanged'");
    target.cb_exposure = Utils.castView(view, R.id.cb_exposure, "field 'cb_exposure'", CheckBox.class);
    exposureView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new ExposureCheckListener(this, target));

    view = Utils.findRequiredView(source, R.id.cb_voicecontrol, "field 'cb_voicecontrol' and method 'onCheckedChanged'");
    target.cb_voicecontrol = Utils.castView(view, R.id.cb_voicecontrol, "field 'cb_voicecontrol'", CheckBox.class);
    voiceView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new VoiceControlCheckListener(this, target));

    // ll_bottom gets no listener, so no view reference is kept for it.
    target.ll_bottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'll_bottom'", LinearLayout.class);
  }

  @Override
  public final void unbind() {
    LeftFragment b1 = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (b1 == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so the binding stops holding the fragment.
    this.target = null;
    b1.cb_sound = null;
    b1.cb_grid = null;
    b1.cb_face = null;
    b1.cb_takepic = null;
    b1.cb_professional = null;
    b1.cb_light = null;
    b1.cb_timer = null;
    b1.cb_exposure = null;
    b1.cb_voicecontrol = null;
    b1.ll_bottom = null;

    ((CompoundButton) this.soundView).setOnCheckedChangeListener(null);
    this.soundView = null;
    ((CompoundButton) this.gridView).setOnCheckedChangeListener(null);
    this.gridView = null;
    ((CompoundButton) this.faceView).setOnCheckedChangeListener(null);
    this.faceView = null;
    // Click listeners are removed with setOnClickListener(null) and check-change listeners with
    // setOnCheckedChangeListener(null), matching how each view was wired in the constructor.
    this.takepicView.setOnClickListener(null);
    this.takepicView = null;
    this.proView.setOnClickListener(null);
    this.proView = null;
    ((CompoundButton) this.lightView).setOnCheckedChangeListener(null);
    this.lightView = null;
    this.timerView.setOnClickListener(null);
    this.timerView = null;
    ((CompoundButton) this.exposureView).setOnCheckedChangeListener(null);
    this.exposureView = null;
    ((CompoundButton) this.voiceView).setOnCheckedChangeListener(null);
    this.voiceView = null;
  }
}
