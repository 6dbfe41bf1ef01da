/*
 * Builds the left-hand panel of camera toggles, restores each control's state from saved
 * preferences and the camera session, and writes changes back when the user taps. onCreateView
 * binds the views through ButterKnife, sizes padding from the screen height and gives each
 * checkbox a top drawable. onCheckedChanged handles the on/off toggles, and onClick cycles the
 * burst and timer choices through parallel value and label arrays. Every handler reaches the
 * camera through the hosting MainActivity and returns at once while its camera is null.
 */
package net.sourceforge.ixvenex.fragment;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.camera.galaxys10.R;

import java.util.Arrays;

import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.helper.AppPreferences;
import net.sourceforge.ixvenex.helper.MediaUtils;

public class LeftFragment extends Fragment {

    private Unbinder unbinder;
    @BindView(R.id.cb_sound) public CheckBox cb_sound;
    @BindView(R.id.cb_grid) public CheckBox cb_grid;
    @BindView(R.id.cb_face) public CheckBox cb_face;
    @BindView(R.id.cb_takepic) public CheckBox cb_takepic;
    @BindView(R.id.cb_professional) public CheckBox cb_professional;
    @BindView(R.id.cb_light) public CheckBox cb_light;
    @BindView(R.id.cb_timer) public CheckBox cb_timer;
    @BindView(R.id.cb_exposure) public CheckBox cb_exposure;
    @BindView(R.id.cb_voicecontrol) public CheckBox cb_voicecontrol;
    @BindView(R.id.ll_bottom) LinearLayout ll_bottom;

    private MainActivity activity;

    private int checkboxPadding; //按钮内边距
    private int bottomPadding; //底部内边距
    /**
     * takepicValues and takepicEntries are parallel arrays from resources: takepicIndex picks both
     * the stored value and the label shown on cb_takepic at the same position.
     */
    private String[] takepicValues;
    private int takepicIndex = 0;
    private String[] takepicEntries;
    /**
     * timerValues and timerEntries are parallel in the same way, indexed by timerIndex.
     */
    private String[] timerValues;
    private int timerIndex;
    private String[] timerEntries;
    /**
     * Edge length in pixels of each checkbox's top drawable, read from a dimension resource.
     */
    private int checkboxSize;

    private void styleCheckbox(int resId, CompoundButton compoundButton) {
        //按钮
        Drawable drawable = getResources().getDrawable(resId);
        // setCompoundDrawables draws the drawable at its own bounds, so they must be set first;
        // with the default empty bounds the icon would not show.
        drawable.setBounds(0, 0, checkboxSize , checkboxSize);
        compoundButton.setCompoundDrawables(null, drawable, null, null);
        //设置内边距
        compoundButton.setPadding(checkboxPadding, checkboxPadding, checkboxPadding, checkboxPadding);
    }

    /**
     * 按钮的点击监听
     */
    @OnCheckedChanged()
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // isPressed filters out programmatic changes. onCreateView calls setChecked after
        // ButterKnife has attached the listeners, and those calls arrive here with the button not
        // pressed, so restoring state never writes it back or touches the camera.
        if (activity.cameraController.camera == null || !button.isPressed()) return;
        switch (button.getId()) {
            //快门声音
            case R.id.cb_sound:
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.cameraSession.context).edit();
                editor.putBoolean("preference_shutter_sound", checked);
                editor.apply();
                break;
            //格网
            case R.id.cb_grid:
                // The grid is stored as one of two preference strings; onCreateView treats
                // anything other than preference_grid_none as on.
                String value = checked ? "preference_grid_3x3" : "preference_grid_none";
                AppPreferences.getInstance().setGrid(value);
                break;
            //人脸检测
            case R.id.cb_face:
                if (checked) activity.cameraController.showMessage(null, R.string.preference_face_detection);
                SharedPreferences.Editor editor2 = PreferenceManager.getDefaultSharedPreferences(activity.cameraSession.context).edit();
                editor2.putBoolean("preference_face_detection", checked);
                editor2.apply();
                // apply() updates the in-memory preferences at once, so the preview restart that
                // follows already sees the new face-detection value.
                activity.restartPreview();
                break;
            //闪光灯
            case R.id.cb_light:
                // Checked forces the torch on; unchecked hands the flash back to the value the
                // camera session holds instead of switching it off.
                if (checked)
                    activity.cameraController.camera.setFlashValue("flash_torch");
                else
                    activity.cameraController.camera.setFlashValue(activity.cameraSession.getFlashValue());
                break;
            //曝光
            case R.id.cb_exposure:
                activity.cameraController.toggleExposureLock();
                // The message is chosen after the toggle, so it reports the new lock state.
                activity.cameraController.showMessage(activity.tipMessageBox, activity.cameraController.isExposureLocked() ? R.string.exposure_locked : R.string.exposure_unlocked);
                break;
            //语音控制
            case R.id.cb_voicecontrol:
                if (button.isPressed()) activity.clickedAudioControl(button);
                break;
            default:break;
        }
    }
    @OnClick()
    public void onClick(View view) {
        if (activity.cameraController.camera == null || !view.isPressed()) return;
        switch (view.getId()) {
            //拍照
            case R.id.cb_takepic:
                // Cycles through indices 0 to 3: from 3 the increment gives 4, which wraps to 0,
                // so only the first four entries of the arrays are reachable.
                takepicIndex++;
                if (takepicIndex > 3)
                    takepicIndex = 0;
                String burstValue = takepicValues[takepicIndex];
                cb_takepic.setText(takepicEntries[takepicIndex]);
                AppPreferences.getInstance().setBurstMode(burstValue);
                break;
            //专业
            case R.id.cb_professional:
                AppPreferences.getInstance().setProMode(true);
                activity.btn_close_pro.setVisibility(View.VISIBLE);
                // Posts message 1 to the activity's UI handler with no delay, so its handling runs
                // after this click handler returns.
                activity.uiHandler.sendEmptyMessageDelayed(1, 0L);
                break;
            //定时
            case R.id.cb_timer:
                //定时器
                timerIndex++;
                // Same four-step cycle as burst mode: 3 wraps back to 0.
                if (timerIndex > 3)
                    timerIndex = 0;
                String timerValue = timerValues[timerIndex];
                cb_timer.setText(timerEntries[timerIndex]);
                AppPreferences.getInstance().setTimer(timerValue);
                break;
            default:break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the XML root's layout params are not resolved against
        // container.
        View view = inflater.inflate(R.layout.fragment_left, null);
        // Binding happens before the setChecked calls below, so those calls reach
        // onCheckedChanged; the isPressed check there keeps them from acting.
        unbinder =  ButterKnife.bind(this, view);
        activity =(MainActivity) getActivity();
        int screenHeight = MediaUtils.getScreenHeight(activity);
        //按钮的内边距为手机高度2.8%
        checkboxPadding = (int) (0.028f * screenHeight);
        //底部内边距为手机高度23%
        bottomPadding = (int) (screenHeight * 0.23f);
        //按钮大小
        checkboxSize = getResources().getDimensionPixelSize(R.dimen.left_checkbox_drawable_size);
        //设置底部落下内边距
        ll_bottom.setPadding(0,0,0, bottomPadding);

        cb_sound.setChecked(activity.cameraSession.isShutterSoundEnabled());
        styleCheckbox(R.drawable.shuttersound_selector, cb_sound);

        String grid = AppPreferences.getInstance().getGrid();
        if ("preference_grid_none".equals(grid))
            cb_grid.setChecked(false);
        else
            cb_grid.setChecked(true);
        styleCheckbox(R.drawable.grid_selector, cb_grid);

        cb_face.setChecked(activity.cameraSession.isFaceDetectionEnabled());
        styleCheckbox(R.drawable.face_selector, cb_face);

        takepicValues = getResources().getStringArray(R.array.takepic_values);
        takepicEntries = getResources().getStringArray(R.array.takepic_entries);
        // The stored burst value is looked up in the values array; the index found selects the
        // label and is the starting point for the click cycle.
        takepicIndex = Arrays.asList(takepicValues).indexOf(AppPreferences.getInstance().getBurstMode());
        cb_takepic.setText(takepicEntries[takepicIndex]);
        styleCheckbox(R.drawable.takepic_selector, cb_takepic);

        styleCheckbox(R.drawable.pro_selector, cb_professional);

        styleCheckbox(R.drawable.light_selector, cb_light);

        timerValues = getResources().getStringArray(R.array.timer_values);
        timerEntries = getResources().getStringArray(R.array.timer_entries);
        // Same lookup for the stored timer value, giving the label and the cycle's starting index.
        timerIndex = Arrays.asList(timerValues).indexOf(AppPreferences.getInstance().getTimer());
        cb_timer.setText(timerEntries[timerIndex]);
        styleCheckbox(R.drawable.timing_selector, cb_timer);

        styleCheckbox(R.drawable.exposure_selector, cb_exposure);
        styleCheckbox(R.drawable.voicecontrol_selector, cb_voicecontrol);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unbinding clears the bound view fields and detaches their listeners before the view
        // hierarchy is torn down.
        unbinder.unbind();
        super.onDestroyView();
    }
}
