/*
 * Runs the main camera screen and connects the camera objects, the three-page pager and the
 * on-screen controls. onCreate binds the views, builds the pager and creates the CameraSession and
 * then the CameraController that depends on it, and the later callbacks route clicks, key events,
 * back presses and microphone levels into those two objects. onResume acquires the sensors,
 * orientation listener, speech recognizer and a one-stream SoundPool, and onPause releases them
 * and returns the screen to photo mode. A pro panel for white balance, scene, ISO, exposure and
 * focus builds its choices from the lists wbModes, sceneModes, isoValues and focusModes. Delayed
 * UI work is posted to uiHandler as numbered messages, and settings open as a PreferenceFragment
 * that receives the camera's capabilities in a Bundle.
 */
package net.sourceforge.ixvenex;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.renderscript.RenderScript;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.appsflyer.adx.custom.utils.AppUtils;
import com.camera.galaxys10.R;
import com.pelsatix.photoeditor.model.BitmapSaver;
import com.pelsatix.photoeditor.model.FileNameGenerator;
import com.pelsatix.privacy.PrivacyPolicy;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sourceforge.ixvenex.control.Size;
import net.sourceforge.ixvenex.folder.FileListHolder;
import net.sourceforge.ixvenex.fragment.AnimationFragment;
import net.sourceforge.ixvenex.fragment.LeftFragment;
import net.sourceforge.ixvenex.fragment.MiddleFragment;
import net.sourceforge.ixvenex.fragment.PhotoPreferenceFragment;
import net.sourceforge.ixvenex.fragment.PreferenceFragment;
import net.sourceforge.ixvenex.fragment.RightFragment;
import net.sourceforge.ixvenex.fragment.SettingsPreferenceFragment;
import net.sourceforge.ixvenex.gallery.MainPagerAdapter;
import net.sourceforge.ixvenex.helper.AdManager;
import net.sourceforge.ixvenex.helper.AppPreferences;
import net.sourceforge.ixvenex.helper.AudioLevelMonitor;
import net.sourceforge.ixvenex.helper.LevelListener;
import net.sourceforge.ixvenex.helper.MediaChangeObserver;
import net.sourceforge.ixvenex.helper.MediaStorage;
import net.sourceforge.ixvenex.helper.MediaUtils;
import net.sourceforge.ixvenex.helper.UnlockGestureListener;
import net.sourceforge.ixvenex.helper.RenderScriptState;
import net.sourceforge.ixvenex.image.ImageLoader;
import net.sourceforge.ixvenex.model.CapturedPhoto;
import net.sourceforge.ixvenex.model.MediaItem;
import net.sourceforge.ixvenex.myview.BubbleSeekBar;
import net.sourceforge.ixvenex.myview.CircleImageview;
import net.sourceforge.ixvenex.myview.CircleIndicator;
import net.sourceforge.ixvenex.myview.MultiStateToggleButton;
import net.sourceforge.ixvenex.myview.MyViewpager;
import net.sourceforge.ixvenex.preview.CameraController;
import net.sourceforge.ixvenex.ui.KeyController;
import net.sourceforge.ixvenex.ui.MessageBox;

public class MainActivity extends AppCompatActivity
    implements LevelListener
{
    public FileListHolder videoSegments;
    /**
     * Pager pages in order: index 0 LeftFragment, 1 MiddleFragment, 2 RightFragment. onBackPressed
     * casts index 2 to RightFragment and clickedGallery jumps to index 2, so the order set in
     * onCreate must not change.
     */
    public List fragments;
    /**
     * Set true at the end of onCreate and cleared by onClick each time a pro-mode panel is opened.
     */
    public boolean initialized;
    /**
     * Each sensor stays null when the device has no default sensor of that type. The listeners are
     * registered in onResume and unregistered in onPause.
     */
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    KeyController keyController;
    private OrientationEventListener orientationListener;
    /**
     * True when the large-heap memory class is at least 128 MB. supportsHdr requires it.
     */
    private boolean largeMemory;
    /**
     * Set in onCreate from the memory classes. updateCameraUi clears it when any supported video
     * size reaches 3840x2160, and nothing in this class sets it back to true.
     */
    private boolean highPerformance;
    private boolean highMemory;
    /**
     * History of save locations. onBackPressed adds the current location each time the settings
     * screen closes.
     */
    private RecentItemStore locationHistory;
    private RecentItemStore safLocationHistory;
    GestureDetector gestureDetector;
    /**
     * Set by enableLocker and cleared by disableLocker. While it is true, a back press with
     * settings closed only shows the locked-screen message.
     */
    private boolean screenLocked;
    ValueAnimator valueAnimator;
    /**
     * Both soundPool and soundIds are null between onPause and the next onResume. playSound checks
     * soundPool before it uses either one.
     */
    private SoundPool soundPool;
    /**
     * Maps a raw resource id to the sample id returned by SoundPool.load.
     */
    private SparseIntArray soundIds;
    TextToSpeech textToSpeech;
    /**
     * Stays false until setTextToSpeechReady runs. speak drops any text sent before then.
     */
    boolean textToSpeechReady;
    private AudioLevelMonitor audioListener;
    private SpeechRecognizer speechRecognizer;
    boolean speechListening;
    SharedPreferences preferences;
    /**
     * Supported white balance strings. clickCloseProMode treats element 0 as the default value to
     * return to.
     */
    List wbModes;
    List sceneModes;
    List focusModes;
    /**
     * Supported ISO strings, indexed by the position of the sb_iso seek bar. Element 0 is the
     * value that clickCloseProMode restores.
     */
    List isoValues;
    private View decorView;
    /**
     * Each current* value is read from cameraSession when its pro panel opens. clickCloseProMode
     * compares them with element 0 of the matching list.
     */
    String currentWhiteBalance;
    /**
     * Used as a fallback in onClick when the session's ISO is missing from isoValues but this
     * value is present.
     */
    String previousIso;
    String currentScene;
    String currentIso;
    String currentFlashMode;
    private MediaChangeObserver imageObserver;
    private MediaChangeObserver videoObserver;
    @BindView(R.id.appwallview)
    public FrameLayout appwallview;
    /**
     * Each tap of the shutter during a recording appends one entry holding the elapsed video time
     * and the wall-clock date. No image is captured for these entries.
     */
    ArrayList<CapturedPhoto> capturedPhotos;
    /**
     * Cleared when the settings screen closes in onBackPressed.
     */
    ResultCallback previewListener;
    @BindView(R.id.banner_adv_parent)
    public LinearLayout banner_adv_parent;
    @BindView(R.id.black_view)
    public FrameLayout black_view;
    @BindView(R.id.btn_close_pro)
    public AppCompatButton btn_close_pro;
    @BindView(R.id.content)
    public RelativeLayout content;
    @BindView(R.id.fl_banner_wrapper)
    FrameLayout fl_banner_wrapper;
    @BindView(R.id.fl_bling)
    FrameLayout fl_bling;
    @BindView(R.id.preview)
    public FrameLayout fl_preview;
    @BindView(R.id.gallery)
    public CircleImageview gallery;
    @BindView(R.id.hsv_scene)
    public HorizontalScrollView hsv_scene;
    @BindView(R.id.hsv_wb)
    public HorizontalScrollView hsv_wb;
    @BindView(R.id.img_stamp_lable)
    public ImageView img_stamp_lable;
    @BindView(R.id.indicator)
    public CircleIndicator indicator;
    @BindView(R.id.iv_indicator)
    public ImageView iv_indicator;
    @BindView(R.id.layout_iso)
    public LinearLayout layout_iso;
    @BindView(R.id.ll_brightness)
    public LinearLayout ll_brightness;
    @BindView(R.id.ll_exposure)
    LinearLayout ll_exposure;
    @BindView(R.id.ll_exposure_bar)
    public LinearLayout ll_exposure_bar;
    @BindView(R.id.ll_focus)
    LinearLayout ll_focus;
    @BindView(R.id.ll_iso)
    LinearLayout ll_iso;
    @BindView(R.id.ll_pro_bar)
    public LinearLayout ll_pro_bar;
    @BindView(R.id.ll_pro_select_bar)
    public LinearLayout ll_pro_select_bar;
    @BindView(R.id.ll_scene_mode)
    LinearLayout ll_scene_mode;
    @BindView(R.id.ll_setting_topbar)
    public LinearLayout ll_setting_topbar;
    @BindView(R.id.ll_setting_view)
    public LinearLayout ll_setting_view;
    @BindView(R.id.ll_video_time)
    public LinearLayout ll_video_time;
    @BindView(R.id.ll_wb)
    LinearLayout ll_wb;
    @BindView(R.id.lottie)
    public LottieAnimationView lottie;
    public CameraSession cameraSession;
    public CameraController cameraController;
    /**
     * True while the settings fragment is shown. triggerAudioAction ignores noises during that
     * time, and applyWindowSettings resets the flag.
     */
    public boolean settingsOpen;
    /**
     * Set once the banner container has been shown and measured, so BannerPreference can copy its
     * size into the settings placeholder.
     */
    public boolean settingsVisible;
    @BindView(R.id.open_flash)
    public ImageButton open_flash;
    @BindView(R.id.pause_video)
    public ImageButton pause_video;
    @BindView(R.id.photo_mode)
    public MultiStateToggleButton photo_mode;
    @BindView(R.id.pro_layout)
    public FrameLayout pro_layout;
    /**
     * Read from the "test_project" boolean extra of the launching intent.
     */
    public boolean testProject;
    public volatile boolean backgroundTaskRunning;
    @BindView(R.id.rb_beach)
    RadioButton rb_beach;
    @BindView(R.id.rb_cloudy)
    public RadioButton rb_cloudy;
    @BindView(R.id.rb_continue_focus)
    RadioButton rb_continue_focus;
    @BindView(R.id.rb_daylight)
    public RadioButton rb_daylight;
    @BindView(R.id.rb_fireworks)
    RadioButton rb_fireworks;
    @BindView(R.id.rb_fluorescent)
    public RadioButton rb_fluorescent;
    @BindView(R.id.rb_focus_auto)
    RadioButton rb_focus_auto;
    @BindView(R.id.rb_incandescent)
    public RadioButton rb_incandescent;
    @BindView(R.id.rb_infinite)
    RadioButton rb_infinite;
    @BindView(R.id.rb_landscape)
    RadioButton rb_landscape;
    @BindView(R.id.rb_lock_focus)
    RadioButton rb_lock_focus;
    @BindView(R.id.rb_macro_focus)
    RadioButton rb_macro_focus;
    @BindView(R.id.rb_night)
    RadioButton rb_night;
    @BindView(R.id.rb_night_portrait)
    RadioButton rb_night_portrait;
    @BindView(R.id.rb_portrait)
    RadioButton rb_portrait;
    @BindView(R.id.rb_scene_auto)
    RadioButton rb_scene_auto;
    @BindView(R.id.rb_shade)
    public RadioButton rb_shade;
    @BindView(R.id.rb_snow)
    RadioButton rb_snow;
    @BindView(R.id.rb_sports)
    RadioButton rb_sports;
    @BindView(R.id.rb_sunset)
    RadioButton rb_sunset;
    @BindView(R.id.rb_twilight)
    public RadioButton rb_twilight;
    @BindView(R.id.rb_warm)
    public RadioButton rb_warm;
    @BindView(R.id.rb_wbauto)
    public RadioButton rb_wbauto;
    @BindView(R.id.rg_focus_distance)
    public RadioGroup rg_focus_distance;
    @BindView(R.id.rg_scene)
    RadioGroup rg_scene;
    @BindView(R.id.rg_wb)
    public RadioGroup rg_wb;
    public volatile boolean backgroundTaskDone;
    @BindView(R.id.sb_exposure)
    public BubbleSeekBar sb_exposure;
    @BindView(R.id.sb_iso)
    BubbleSeekBar sb_iso;
    @BindView(R.id.seekbar_brightness)
    public AppCompatSeekBar seekbar_brightness;
    @BindView(R.id.settings)
    public ImageButton settings;
    @BindView(R.id.switch_camera)
    public ImageButton switch_camera;
    @BindView(R.id.switch_flash)
    public ImageButton switch_flash;
    @BindView(R.id.switch_video)
    public ImageButton switch_video;
    public volatile float backgroundProgress;
    @BindView(R.id.take_photo)
    public ImageButton take_photo;
    @BindView(R.id.three_d_ani)
    public FrameLayout three_d_ani;
    @BindView(R.id.thumb_anim)
    public AppCompatImageView thumbAnim;
    @BindView(R.id.top_bar)
    public LinearLayout top_bar;
    @BindView(R.id.touch_fl)
    public FrameLayout touch_fl;
    @BindView(R.id.tv_exposure)
    public TextView tv_exposure;
    @BindView(R.id.tv_exposure_name)
    TextView tv_exposure_name;
    @BindView(R.id.tv_focus)
    public TextView tv_focus;
    @BindView(R.id.tv_focus_name)
    TextView tv_focus_name;
    @BindView(R.id.tv_iso)
    public TextView tv_iso;
    @BindView(R.id.tv_iso_name)
    TextView tv_iso_name;
    @BindView(R.id.tv_scene_mode)
    public TextView tv_scene_mode;
    @BindView(R.id.tv_scene_mode_name)
    TextView tv_scene_mode_name;
    @BindView(R.id.tv_setting)
    public TextView tv_setting;
    @BindView(R.id.tv_video_time)
    public TextView tv_video_time;
    @BindView(R.id.tv_wb)
    public TextView tv_wb;
    @BindView(R.id.tv_wb_name)
    TextView tv_wb_name;
    public volatile String backgroundResult;
    /**
     * Flash cycle index: 0 is off, 1 is auto, 2 is on. It is persisted under
     * "switch_flash_indicator" with a default of 1, and clickedSwitchCamera reloads it after every
     * camera change.
     */
    public int flashMode;
    @BindView(R.id.viewpager)
    public MyViewpager viewPager;
    public LeftFragment leftFragment;
    public AnimatorSet switchAnimator;
    public boolean preferencesChanged;
    /**
     * Maps a resource id to the bitmap decoded from it. preloadBitmaps fills it, and onDestroy
     * recycles every bitmap and then clears the map.
     */
    private final Map bitmapCache = new Hashtable();
    /**
     * Stays -1 until applyNoiseSensitivity sets it. onLevel compares the jump between consecutive
     * levels against it.
     */
    private int noiseThreshold;
    /**
     * Each message box is passed to cameraController.showMessage by the code that uses it.
     */
    public final MessageBox tipMessageBox = new MessageBox();
    private final MessageBox overlayMessageBox = new MessageBox();
    public final MessageBox infoMessageBox = new MessageBox();
    final MessageBox audioMessageBox = new MessageBox();
    private final int defaultDelay;
    /**
     * Receives numbered messages from this class. Message 1 is sent 100 ms after a camera switch
     * in pro mode. Message 2 is sent 1100 ms after a switch and at once in onResume. Message 3 is
     * sent 500 ms after hideSettingControls. Message 5 is sent 70 ms after fl_bling is shown.
     * Message 6 is sent 300 ms after a permission result once read storage is granted.
     */
    public Handler uiHandler;
    /**
     * Registered in onCreate only when the device reports a navigation bar.
     */
    private ContentObserver navBarObserver;
    /**
     * Last audio level seen by onLevel, -1 before the first sample. noiseRiseTime and
     * lastAudioTrigger also use -1 for unset.
     */
    private int lastAudioLevel;
    private long noiseRiseTime;
    private long lastAudioTrigger;
    /**
     * Both listeners are created once in the constructor so that onResume and onPause register and
     * unregister the same instances.
     */
    private final SensorEventListener accelerometerListener;
    private final SensorEventListener magneticListener;
    /**
     * These request codes 0 to 3 match the literal codes passed to requestPermissions and switched
     * on in onRequestPermissionsResult.
     */
    private final int permissionCamera;
    private final int permissionStorage;
    private final int permissionAudio;
    private final int permissionLocation;

    /**
     * Lets AppCompat inflate vector drawables from resources. It runs once, when the class loads,
     * before any layout is inflated.
     */
    static 
    {
        android.support.v7.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Runs before onCreate, so it only builds objects that do not need the window or views. The
     * handler and the listeners keep this activity for their later callbacks.
     */
    public MainActivity()
    {
        noiseThreshold = -1;
        defaultDelay = 1000;
        uiHandler = new UiUpdateHandler(this);
        navBarObserver = new NavigationBarObserver(this, new Handler());
        lastAudioLevel = -1;
        noiseRiseTime = -1L;
        lastAudioTrigger = -1L;
        accelerometerListener = new AccelerometerListener(this);
        magneticListener = new MagneticFieldListener(this);
        permissionCamera = 0;
        permissionStorage = 1;
        permissionAudio = 2;
        permissionLocation = 3;
    }

    /**
     * Resolves each name in R.array.preload_bitmaps with getIdentifier. Because defType is null,
     * each entry must be a full resource name that includes its type. The decoded bitmap is cached
     * under its id.
     */
    private void preloadBitmaps()
    {
        String as[] = getResources().getStringArray(R.array.preload_bitmaps);
        int i = as.length;
        for(int j = 0; j < i; j++)
        {
            String s = as[j];
            int k = getResources().getIdentifier(s, null, getApplicationContext().getPackageName());
            bitmapCache.put(Integer.valueOf(k), BitmapFactory.decodeResource(getResources(), k));
        }

    }

    /**
     * runOnUiThread runs ShutterRunnable at once if the caller is already on the UI thread, and
     * otherwise posts it to the UI thread's queue.
     */
    final void triggerAudioAction()
    {
        // Runs only when settings are closed and the controller is ready.
        if(!settingsOpen && cameraController.isReady())
            runOnUiThread(new ShutterRunnable(this));
    }

    /**
     * Called before the settings screen opens and at the start of onPause, so the preview overlay
     * holds no stale drawing state.
     */
    private void pausePreview()
    {
        cameraSession.getDrawPreview().reset();
    }

    /**
     * The closing half of clickedSettings. It re-applies keep-screen-on, show-when-locked and
     * brightness from their preferences, undoing the plain window state used while settings are
     * shown. It also runs in onCreate.
     */
    private void applyWindowSettings()
    {
        if(preferences.getBoolean("preference_keep_display_on", false))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(AppPreferences.getInstance().isShowWhenLocked())
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // Passing false means brightness is maxed only when preference_max_brightness is set.
        // Otherwise the window returns to system brightness.
        applyScreenBrightness(false);
        // This is the shared closing path, so clearing the flag here lets triggerAudioAction work
        // again.
        settingsOpen = false;
    }

    /**
     * A higher sensitivity string gives a lower threshold: "3" gives 20, "2" gives 100, "1" gives
     * 140, "-1" gives 380 and "-2" gives 700. "0", an unset value or any other string gives 220.
     * With "3" a rise of 21 between two samples counts, while "-2" needs a rise of 701.
     */
    private void applyNoiseSensitivity()
    {
        switch(preferences.getString("preference_audio_noise_control_sensitivity", "0"))
        {
        case "3":
            noiseThreshold = 20;
            break;

        case "2":
            noiseThreshold = 100;
            break;

        case "1":
            noiseThreshold = 140;
            break;

        case "-1":
            noiseThreshold = 380;
            break;

        case "-2":
            noiseThreshold = 700;
            break;

        default:
            noiseThreshold = 220;
            break;
        }
    }

    /**
     * Creates the recognizer only when none exists. onPause destroys it and sets it to null, so
     * onResume and the settings-close path build a fresh one. clickedAudioControl does nothing
     * while it is null.
     */
    private void initSpeechRecognizer()
    {
        if(speechRecognizer == null)
        {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            if(speechRecognizer != null)
            {
                speechListening = false;
                speechRecognizer.setRecognitionListener(new RecognitionListener(this));
            }
        }
    }

    /**
     * Tries to start location tracking. Only when that returns false on API 23 or later does it
     * ask for both fine and coarse location under request code 3. Both branches request the same
     * pair, and a grant calls this method again, so tracking is retried.
     */
    private void requestLocationPermission()
    {
        if(!cameraSession.getLocationSupplier().startTracking() && android.os.Build.VERSION.SDK_INT >= 23)
        {
            boolean flag = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION");
            boolean flag1 = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_COARSE_LOCATION");
            if(flag || flag1)
                requestPermissionByType(3);
            else
                ActivityCompat.requestPermissions(this, new String[] {
                    "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"
                }, 3);
        }
    }

    /**
     * Maps 0..1 onto 0..1 along an exponential curve. 0 gives 0, 0.5 gives (10 − 1) / 99 ≈ 0.0909,
     * and 1 gives (100 − 1) / 99 = 1. updateCameraUi applies the inverse to place the focus seek
     * bar.
     */
    public static double logarithmicScale(double d)
    {
        return (Math.pow(100D, d) - 1.0D) / 99D;
    }

    /**
     * Copies the list in iteration order. A null list leaves the key absent rather than storing an
     * empty array, so the reader must handle a missing key.
     */
    private static void putStringList(Bundle bundle, String s, List list)
    {
        if(list != null)
        {
            String as[] = new String[list.size()];
            Iterator iterator = list.iterator();
            int i = 0;
            while(iterator.hasNext()) 
            {
                String s1 = (String)iterator.next();
                as[i] = s1;
                i++;
            }
            bundle.putStringArray(s, as);
        }
    }

    /**
     * Gives every pro-mode radio button its selector icon at 30 dp, converted to pixels for the
     * current density. It takes the activity as a parameter so it can be called from outside an
     * instance method.
     */
    static void setupProModeIcons(MainActivity activity)
    {
        int size = DensityUtils.dpToPx(activity, 30.0F);
        MediaUtils.setButtonIcon(size, activity, activity.rb_wbauto, R.drawable.auto_selector, false);
        MediaUtils.setButtonIcon(size, activity, activity.rb_incandescent, R.drawable.incandescent_selector, false);
        MediaUtils.setButtonIcon(size, activity, activity.rb_fluorescent, R.drawable.fluorescent_selector, false);
        MediaUtils.setButtonIcon(size, activity, activity.rb_daylight, R.drawable.daylight_selector, false);
        MediaUtils.setButtonIcon(size, activity, activity.rb_cloudy, R.drawable.cloudy_selector, false);
        MediaUtils.setButtonIcon(size, activity, activity.rb_shade, R.drawable.shade_selector, false);
        MediaUtils.setButtonIcon(size, activity, activity.rb_twilight, R.drawable.twilight_selector, false);
        MediaUtils.setButtonIcon(size, activity, activity.rb_warm, R.drawable.warm_selector, false);
        MediaUtils.setButtonIcon(size, activity, activity.rb_focus_auto, R.drawable.auto_selector, false);
        MediaUtils.setButtonIcon(size, activity, activity.rb_infinite, R.drawable.infinite_selector, false);
        MediaUtils.setButtonIcon(size, activity, activity.rb_macro_focus, R.drawable.macro_selector, false);
        MediaUtils.setButtonIcon(size, activity, activity.rb_lock_focus, R.drawable.lock_selector, false);
        MediaUtils.setButtonIcon(size, activity, activity.rb_continue_focus, R.drawable.continue_selector, false);
        MediaUtils.setButtonIcon(size, activity, activity.rb_scene_auto, R.drawable.auto_selector, false);
        MediaUtils.setButtonIcon(size, activity, activity.rb_landscape, R.drawable.landscape_selector, false);
        MediaUtils.setButtonIcon(size, activity, activity.rb_snow, R.drawable.snow_selector, false);
        MediaUtils.setButtonIcon(size, activity, activity.rb_beach, R.drawable.beach_selector, false);
        MediaUtils.setButtonIcon(size, activity, activity.rb_sunset, R.drawable.sunset_selector, false);
        MediaUtils.setButtonIcon(size, activity, activity.rb_night, R.drawable.night_selector, false);
        MediaUtils.setButtonIcon(size, activity, activity.rb_portrait, R.drawable.portrait_selector, false);
        MediaUtils.setButtonIcon(size, activity, activity.rb_sports, R.drawable.sports_selector, false);
        MediaUtils.setButtonIcon(size, activity, activity.rb_fireworks, R.drawable.fireworks_selector, false);
        MediaUtils.setButtonIcon(size, activity, activity.rb_night_portrait, R.drawable.night_portrait_selector, false);
    }

    /**
     * Does nothing when no monitor is running. The flag is passed on to AudioLevelMonitor.stop.
     * Setting the field to null and unchecking the voice-control box keep the left page in step
     * with the stopped monitor.
     */
    private void stopAudioListener(boolean flag)
    {
        if(audioListener != null)
        {
            lottie.setVisibility(View.GONE);
            audioListener.stop(flag);
            audioListener = null;
            leftFragment.cb_voicecontrol.setChecked(false);
        }
    }

    /**
     * Keys the SoundPool sample id by the raw resource id, so playSound can look it up with the
     * same id. onResume calls this after building a new pool, which overwrites each entry with the
     * new pool's id.
     */
    private void loadSound(int i)
    {
        if(soundPool != null)
        {
            int j = soundPool.load(this, i, 1);
            soundIds.put(i, j);
        }
    }

    /**
     * Maps request codes 0 to 3 to the camera, storage, audio or location permissions. Any other
     * code requests nothing. The same code comes back to onRequestPermissionsResult.
     */
    @TargetApi(23)
    private void requestPermissionByType(int i)
    {
        boolean flag = true;
        if(android.os.Build.VERSION.SDK_INT >= 23)
        {
            String as[] = null;
            if(i == 0)
                as = new String[] {
                    "android.permission.CAMERA"
                };
            else
            if(i == 1)
                as = new String[] {
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                };
            else
            if(i == 2)
                as = new String[] {
                    "android.permission.RECORD_AUDIO"
                };
            else
            if(i == 3)
                as = new String[] {
                    "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"
                };
            else
                flag = false;
            if(flag)
                ActivityCompat.requestPermissions(this, as, i);
        }
    }

    /**
     * Static accessor used from outside the instance to mark text-to-speech as ready. It always
     * returns true.
     */
    static boolean setTextToSpeechReady(MainActivity activity)
    {
        activity.textToSpeechReady = true;
        return true;
    }

    /**
     * Static entry point that stops the noise monitor, passing false to its stop call.
     */
    static void cancelAudioListener(MainActivity activity)
    {
        activity.stopAudioListener(false);
    }

    public static boolean isLollipop()
    {
        return android.os.Build.VERSION.SDK_INT >= 21;
    }

    /**
     * Static entry point that clears speechListening from outside the instance.
     */
    static void resetSpeechListening(MainActivity activity)
    {
        activity.speechListening = false;
    }

    /**
     * QUEUE_FLUSH drops any speech still queued, so only the newest text is spoken.
     */
    final void speak(String s)
    {
        if(textToSpeech != null && textToSpeechReady)
            textToSpeech.speak(s, TextToSpeech.QUEUE_FLUSH, null);
    }

    public final void setPreviewListener(ResultCallback resultcallback)
    {
        previewListener = resultcallback;
    }

    /**
     * A null item means there is no media. The method then shows the placeholder icon, leaves page
     * 2 if it is showing, and disables pager interception and gallery clicks, so clickedGallery
     * cannot open an empty page.
     */
    public final void updateGalleryThumbnail(MediaItem mediaitem)
    {
        boolean flag = mediaitem == null;
        if(flag)
        {
            gallery.setImageResource(R.mipmap.gallery);
            if(viewPager.getCurrentItem() == 2)
                viewPager.setCurrentItem(1);
        } else
        {
            ImageLoader.loadThumbnail(this, gallery, mediaitem);
        }
        viewPager.setInterceptEnabled(!flag);
        gallery.setClickable(!flag);
    }

    /**
     * true forces full brightness (1.0). Otherwise -1 hands brightness back to the system unless
     * preference_max_brightness is set.
     */
    final void applyScreenBrightness(boolean flag)
    {
        android.view.WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
        if(flag || preferences.getBoolean("preference_max_brightness", false))
            layoutparams.screenBrightness = 1.0F;
        else
            layoutparams.screenBrightness = -1F;
        getWindow().setAttributes(layoutparams);
    }

    /**
     * Watches both the image and the video external tables. The true argument also reports changes
     * to their descendant URIs.
     */
    public final void registerMediaObservers()
    {
        getContentResolver().registerContentObserver(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, imageObserver);
        getContentResolver().registerContentObserver(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, videoObserver);
    }

    /**
     * Codes 0, 1 and 2 set the controller's flash to off, auto or on and update the icon to match.
     * Any other value changes nothing.
     */
    public final void setFlashIcon(int i)
    {
        switch(i)
        {
        case 0: // '\0'
            cameraController.setFlashMode("flash_off");
            switch_flash.setImageResource(R.drawable.flash_off_selector);
            break;

        case 1: // '\001'
            cameraController.setFlashMode("flash_auto");
            switch_flash.setImageResource(R.drawable.flash_auto_selector);
            break;

        case 2: // '\002'
            cameraController.setFlashMode("flash_on");
            switch_flash.setImageResource(R.drawable.flash_on_selector);
            break;
        }
    }

    /**
     * Posts the work to the UI thread, so callers on other threads may use it.
     */
    public final void setGalleryHighlight(boolean flag)
    {
        runOnUiThread(new GalleryHighlightRunnable(this, flag));
    }

    public void clickBackPressed(View view)
    {
        onBackPressed();
    }

    /**
     * Turns pro mode off in the stored preferences, hides the pro bar and panels, and returns each
     * manual setting to its default. The preview restarts when white balance, scene or ISO differs
     * from element 0 of its list. Zoom returns to 0, and focus returns to continuous-picture when
     * the camera supports focus.
     */
    public void clickCloseProMode(View view)
    {
        AppPreferences.getInstance().setProMode(false);
        MediaUtils.setViewsVisibility(View.GONE, new View[] {
            btn_close_pro, ll_pro_bar
        });
        hideSettingControls();
        viewPager.featureEnabled = false;
        if(wbModes != null && !currentWhiteBalance.equals(wbModes.get(0)))
            restartPreview();
        if(sceneModes != null && !currentScene.equals(sceneModes.get(0)))
            restartPreview();
        if(isoValues != null && !currentIso.equals(isoValues.get(0)))
            restartPreview();
        if(cameraController.isZoomSupported())
            cameraController.setZoom(0);
        if(cameraController.supportsFocus() && !cameraSession.getFocusValue(cameraController.isVideo()).equals("focus_mode_continuous_picture"))
            cameraController.setFocusMode("focus_mode_continuous_picture");
    }

    /**
     * Toggles the torch between "flash_torch" and "flash_off". The value is read back from
     * cameraSession after setting it, so currentFlashMode and the device get whatever the session
     * actually stored.
     */
    public void clickOpenFlash(View view)
    {
        if(cameraController.cameraDevice == null)
            return;
        if(currentFlashMode.equals("flash_torch"))
        {
            cameraSession.setFlashValue("flash_off");
            open_flash.setImageResource(R.mipmap.open_switch_off);
        } else
        {
            cameraSession.setFlashValue("flash_torch");
            open_flash.setImageResource(R.mipmap.open_switch);
        }
        currentFlashMode = cameraSession.getFlashValue();
        cameraController.cameraDevice.setFlashValue(currentFlashMode);
    }

    /**
     * Cycles flashMode 0 → 1 → 2 → 0, wrapping after 2, and persists it. Nothing changes in HDR or
     * exposure-bracketing photo modes, which onCreate starts with the flash off.
     */
    public void clickSwitchFlash(View view)
    {
        if(cameraController.cameraDevice == null)
            return;
        if(photo_mode.isEnabled())
        {
            String s = AppPreferences.getInstance().getPhotoMode();
            if(!"preference_photo_mode_hdr".equals(s) && !"preference_photo_mode_expo_bracketing".equals(s))
            {
                android.content.SharedPreferences.Editor editor = preferences.edit();
                flashMode++;
                if(flashMode > 2)
                    flashMode = 0;
                setFlashIcon(flashMode);
                editor.putInt("switch_flash_indicator", flashMode);
                editor.apply();
            }
        }
    }

    /**
     * Toggles the noise-triggered shutter. It needs a speech recognizer and the "noise" audio
     * control preference, and an unset preference counts as "noise". If the new monitor reports
     * that it is not recording, it is stopped and dropped, and a failure message is shown.
     */
    public void clickedAudioControl(View view)
    {
        if((speechRecognizer != null) && preferences.getString("preference_audio_control", "noise").equals("noise"))
        {
            if(audioListener != null)
            {
                stopAudioListener(false);
            } else
            {
                cameraController.showMessage(audioMessageBox, R.string.audio_listener_started);
                audioListener = new AudioLevelMonitor(this);
                if(audioListener.isRecording())
                {
                    audioListener.start();
                    lottie.setVisibility(View.VISIBLE);
                    // Sets the threshold from the current preference each time the monitor starts.
                    applyNoiseSensitivity();
                } else
                {
                    audioListener.stop(true);
                    audioListener = null;
                    cameraController.showMessage(null, R.string.audio_listener_failed);
                }
            }
        }
    }

    /**
     * Opens page 2 only while a thumbnail exists, because updateGalleryThumbnail disables
     * interception when there is no media.
     */
    public void clickedGallery(View view)
    {
        if(viewPager.isInterceptEnabled())
            viewPager.setCurrentItem(2, true);
    }

    /**
     * On API 24 or later during a recording, pauses through the controller and tells
     * keyController. Otherwise it swaps the indicator and button icons based on the recording
     * state, then calls takePicturePressed(true) and restarts the timer from videoStartTime.
     */
    public void clickedPauseVideo(View view)
    {
        if(android.os.Build.VERSION.SDK_INT < 24 || !cameraController.isVideoRecording()) {
            if (cameraController.isVideoRecording()) {
                iv_indicator.setImageResource(R.mipmap.video_indicator_pause);
                pause_video.setImageResource(R.drawable.continue_video_selector);
                cameraController.showMessage(cameraController.videoMessageBox, R.string.video_pause);
            } else {
                iv_indicator.setImageResource(R.mipmap.video_indicator);
                pause_video.setImageResource(R.drawable.pause_video_selector);
                cameraController.showMessage(cameraController.videoMessageBox, R.string.video_resume);
            }
            cameraController.takePicturePressed(true);
            cameraController.startRecordingTimer(cameraController.videoStartTime);
        } else{
            cameraController.pauseVideo();
            keyController.onVideoPause();
        }
    }

    /**
     * Opens settings only when a camera is open and its preview has started. It pauses the
     * preview, fills a Bundle with the camera's capabilities, puts the window back to plain
     * behaviour, shows the banner, and adds a PreferenceFragment tagged PREFERENCE_FRAGMENT to the
     * back stack. onBackPressed finds that tag to undo all of this.
     */
    public void clickedSettings(View view)
    {
        if(cameraController.cameraDevice == null)
            return;
        if(!cameraController.isPreviewStarted())
            return;
        viewPager.settingsVisible = true;
        if(btn_close_pro.getVisibility() == View.VISIBLE)
            btn_close_pro.setVisibility(View.INVISIBLE);
        banner_adv_parent.setVisibility(View.VISIBLE);
        // The noise monitor is disabled while settings are open. onBackPressed re-enables it after
        // re-reading the sensitivity preference.
        if(audioListener != null)
            audioListener.setEnabled(false);
        pausePreview();
        cameraController.closePopup();
        Bundle bundle = new Bundle();
        bundle.putInt("cameraId", cameraController.getCameraId());
        bundle.putBoolean("supports_hdr", supportsHdr());
        bundle.putBoolean("supports_iso_range", cameraController.supportsIsoRange());
        bundle.putBoolean("supports_video_stabilization", cameraController.supportsVideoStabilization());
        bundle.putBoolean("support_navigation_bar", MediaUtils.hasNavigationBar(this));
        if(cameraController.cameraDevice != null)
            bundle.putString("parameters_string", cameraController.cameraDevice.getParametersString());
        List list = cameraController.getSupportedPreviewSizes();
        if(list != null)
        {
            // Sizes are stored as parallel arrays in which index i of widths pairs with index i of
            // heights. For example, [1920x1080, 1280x720] gives widths [1920, 1280] and heights
            // [1080, 720].
            int widths[] = new int[list.size()];
            int heights[] = new int[list.size()];
            int l1 = 0;
            for(Iterator iterator1 = list.iterator(); iterator1.hasNext();)
            {
                Size size = (Size)iterator1.next();
                widths[l1] = size.width;
                heights[l1] = size.height;
                l1++;
            }

            bundle.putIntArray("preview_widths", widths);
            bundle.putIntArray("preview_heights", heights);
        }
        List list1 = cameraController.getSupportedPictureSizes();
        if(list1 != null)
        {
            int ai1[] = new int[list1.size()];
            int ai2[] = new int[list1.size()];
            int i = 0;
            for(Iterator iterator = list1.iterator(); iterator.hasNext();)
            {
                Size size7 = (Size)iterator.next();
                ai1[i] = size7.width;
                ai2[i] = size7.height;
                i++;
            }

            bundle.putIntArray("resolution_widths", ai1);
            bundle.putIntArray("resolution_heights", ai2);
        }
        List list2 = cameraController.getVideoQualityHandler().getSupportedVideoQuality();
        if(list2 != null && cameraController.cameraDevice != null)
        {
            // as holds the quality keys and as2 holds their readable descriptions at the same
            // index.
            String as[] = new String[list2.size()];
            String as2[] = new String[list2.size()];
            int i1 = 0;
            Iterator iterator2 = list2.iterator();
            do
            {
                if(!iterator2.hasNext())
                    break;
                String s = (String)iterator2.next();
                as[i1] = s;
                as2[i1] = cameraController.getCamcorderProfileDescription(s);
                i1++;
            } while(true);

            bundle.putStringArray("video_quality", as);
            bundle.putStringArray("video_quality_string", as2);
        }
        if(cameraController.getVideoQualityHandler().getCurrentVideoQuality() != null)
            bundle.putString("current_video_quality", cameraController.getVideoQualityHandler().getCurrentVideoQuality());
        // The current camcorder profile supplies the frame size, bit rate and frame rate shown in
        // the settings.
        CamcorderProfile camcorderprofile = cameraController.getCamcorderProfile();
        bundle.putInt("video_frame_width", camcorderprofile.videoFrameWidth);
        bundle.putInt("video_frame_height", camcorderprofile.videoFrameHeight);
        bundle.putInt("video_bit_rate", camcorderprofile.videoBitRate);
        bundle.putInt("video_frame_rate", camcorderprofile.videoFrameRate);
        List list3 = cameraController.getVideoQualityHandler().getSupportedVideoSizes();
        if(list3 != null) {
            int ai3[] = new int[list3.size()];
            int ai4[] = new int[list3.size()];
            int j = 0;
            for (Iterator iterator3 = list3.iterator(); iterator3.hasNext(); ) {
                Size size8 = (Size) iterator3.next();
                ai3[j] = size8.width;
                ai4[j] = size8.height;
                j++;
            }
            bundle.putIntArray("video_widths", ai3);
            bundle.putIntArray("video_heights", ai4);
        }
        putStringList(bundle, "flash_values", cameraController.getSupportedFlashValues());
        putStringList(bundle, "focus_values", cameraController.getSupportedFocusValues());
        // Clears keep-screen-on, show-when-locked and the brightness override so the settings
        // screen uses normal window behaviour. applyWindowSettings restores them on close.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        android.view.WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
        layoutparams.screenBrightness = -1F;
        getWindow().setAttributes(layoutparams);
        settingsOpen = true;
        fl_banner_wrapper.setVisibility(View.VISIBLE);
        AdManager.showBannerAd(banner_adv_parent, new BannerAdListener(this));
        PreferenceFragment preferencefragment = new PreferenceFragment();
        preferencefragment.setArguments(bundle);
        android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // commitAllowingStateLoss does not throw if the state was already saved, but the
        // transaction can then be lost on recreation. addToBackStack lets super.onBackPressed pop
        // the fragment.
        fragmentTransaction.add(R.id.prefs_container, preferencefragment, "PREFERENCE_FRAGMENT").addToBackStack(null).commitAllowingStateLoss();

    }

    public void clickedShare(View view)
    {
        cameraSession.shareLastImage();
    }

    /**
     * Ignored while a switch is in progress, when no camera device is open, or when the view is
     * null. black_view covers the preview, and message 2 follows after 1100 ms. The next id wraps
     * around: with two cameras, id 1 becomes (1 + 1) % 2 = 0.
     */
    public void clickedSwitchCamera(View view)
    {
        if(cameraController.isSwitching() || cameraController.cameraDevice == null)
            return;
        if(view == null)
            return;
        black_view.setVisibility(View.VISIBLE);
        uiHandler.sendEmptyMessageDelayed(2, 1100L);
        if(cameraController.canSwitchCamera())
        {
            int i = cameraController.getCameraId();
            if(cameraController.canSwitchCamera())
            {
                int j = cameraController.getCameraControllerManager().getNumberOfCameras();
                i = (i + 1) % j;
            }
            switch_camera.setEnabled(false);
            cameraController.switchCamera(i);
            switch_camera.setEnabled(true);
            // After the switch, the persisted flash choice is applied again, the light and
            // exposure boxes are unchecked, and the exposure bar shows the session's compensation
            // for the new camera.
            flashMode = preferences.getInt("switch_flash_indicator", 1);
            setFlashIcon(flashMode);
            ((CheckBox) leftFragment.getView().findViewById(R.id.cb_light)).setChecked(false);
            ((CheckBox) leftFragment.getView().findViewById(R.id.cb_exposure)).setChecked(false);
            int ev = cameraSession.getExposureCompensation();
            sb_exposure.setProgress(ev);
            tv_exposure.setText(String.valueOf(ev));
            if (AppPreferences.getInstance().isProMode()) {
                uiHandler.sendEmptyMessageDelayed(1, 100L);
            }
        }

    }

    /**
     * Leaving video mode restores the photo icons and plays animateToPhotoMode. Entering video
     * mode first closes pro mode, then plays a 1000 ms swap in which switch_video moves to the
     * centre and grows by 58/46 ≈ 1.26 while take_photo moves and shrinks by 46/58 ≈ 0.79.
     */
    public void clickedSwitchVideo(View view)
    {
        // Mode cannot change during a recording or a timer. A tap then goes to
        // pressShutter instead.
        if(!cameraController.isVideoRecording() && !cameraController.isOnTimer())
        {
            if(cameraController.isVideo())
            {
                cameraSession.exitVideoMode();
                ll_video_time.setVisibility(View.GONE);
                gallery.setVisibility(View.VISIBLE);
                switch_video.setImageResource(R.drawable.switch_video_selector);
                take_photo.setImageResource(R.drawable.take_photo_selector);
                switch_video.setEnabled(false);
                animateToPhotoMode();
                cameraController.switchVideo(false, true);
                switch_video.setEnabled(true);
                indicator.setVisibility(View.VISIBLE);
            } else
            if(cameraController.cameraDevice != null)
            {
                // An ObjectAnimator on "x" moves the left edge. Half the screen width minus this
                // dimension therefore centres a view whose half-width equals the dimension.
                float offset = getResources().getDimension(R.dimen.offset1);
                float radius = getResources().getDimension(R.dimen.radius1);
                if(AppPreferences.getInstance().isProMode()) {
                    clickCloseProMode(view);
                }
                switch_video.setEnabled(false);
                cameraController.switchVideo(false, true);
                ObjectAnimator switchMove = ObjectAnimator.ofFloat(switch_video, "x", new float[] {
                        ScreenUtils.getScreenWidth(this) / 2 - radius
                });
                ObjectAnimator switchScaleX = ObjectAnimator.ofFloat(switch_video, "scaleX", new float[] {
                    1.0F, 58F / 46F
                });
                ObjectAnimator switchScaleY = ObjectAnimator.ofFloat(switch_video, "scaleY", new float[] {
                    1.0F, 58F / 46F
                });
                ObjectAnimator shutterMove = ObjectAnimator.ofFloat(take_photo, "x", new float[] {
                        ScreenUtils.getScreenWidth(this) / 2 - offset
                });
                ObjectAnimator shutterScaleX = ObjectAnimator.ofFloat(take_photo, "scaleX", new float[] {
                    1.0F, 46F / 58F
                });
                ObjectAnimator shutterScaleY = ObjectAnimator.ofFloat(take_photo, "scaleY", new float[] {
                    1.0F, 46F / 58F
                });
                switchAnimator = new AnimatorSet();
                switchAnimator.addListener(new StartVideoAnimatorListener(this));
                switchAnimator.play(switchMove).with(switchScaleX).with(switchScaleY).with(shutterMove).with(shutterScaleX).with(shutterScaleY);
                switchAnimator.setDuration(1000L);
                switchAnimator.start();
                switch_video.setEnabled(true);
                switch_video.setImageResource(R.drawable.stop_video_selector);
                indicator.setVisibility(View.GONE);
                pause_video.setImageResource(R.drawable.pause_video_selector);
                keyController.onVideoStart();
            }
        } else
        {
            pressShutter();
        }
    }

    /**
     * Handles three cases. During a recording without a timer, it flashes fl_bling for 70 ms and
     * only records the time and date. In idle video mode or during a timer, it saves the current
     * preview frame as a JPEG and has the media scanner index it. Otherwise it fires the normal
     * shutter.
     */
    public void clickedTakePhoto(View view) {
        if (cameraController.isVideoRecording() && !cameraController.isOnTimer()) {
            // Removing any pending message 5 first keeps rapid taps to a single pending hide,
            // scheduled 70 ms after the last tap.
            uiHandler.removeMessages(5);
            fl_bling.setVisibility(View.VISIBLE);
            uiHandler.sendEmptyMessageDelayed(5, 70L);
            CapturedPhoto capturedphoto = new CapturedPhoto();
            capturedphoto.time = (int) cameraController.getVideoTime();
            capturedphoto.date = new Date();
            capturedPhotos.add(capturedphoto);
        } else if (cameraController.isVideo() || cameraController.isOnTimer()) {
            if(android.os.Build.VERSION.SDK_INT >= 24)
            {
                uiHandler.removeMessages(5);
                fl_bling.setVisibility(View.VISIBLE);
                uiHandler.sendEmptyMessageDelayed(5, 70L);
            }
            Bitmap bitmap = captureFrameBitmap();
            // The frame is saved in the camera folder under a generated name, in JPEG format.
            File file = new File(MediaStorage.cameraDir, FileNameGenerator.createName());
            BitmapSaver.save(bitmap, file, Bitmap.CompressFormat.JPEG);
            // Scanning the new path with an image MIME type adds it to the media store. The media
            // observers and MediaScanListener can then react.
            MediaScannerConnection.scanFile(this, new String[]
                    {
                            file.getAbsolutePath()
                    }, new String[]
                    {
                            "image/*"
                    }, new MediaScanListener(this));
        }else {
            pressShutter();
        }
    }

    /**
     * Asks for confirmation before deleting. Cancel and OK are handled by separate listener
     * objects that keep this activity.
     */
    public void clickedTrash(View view)
    {
        MediaUtils.setDialogMessageColor((new android.support.v7.app.AlertDialog.Builder(this)).setTitle(R.string.delete).setMessage(R.string.do_you_want_to_delete).setNegativeButton(android.R.string.cancel, new DialogClickListener(this)).setPositiveButton(android.R.string.ok, new ConfirmClickListener(this)).show(), this);
    }

    /**
     * Hides all five pro panels at once. The pending message 3 is removed by onClick, so opening
     * another panel within 500 ms cancels it.
     */
    public final void hideSettingControls()
    {
        uiHandler.sendEmptyMessageDelayed(3, 500L);
        viewPager.proLayoutBlocked = false;
        MediaUtils.setViewsVisibility(View.GONE, new View[] {
            hsv_wb, hsv_scene, layout_iso, ll_exposure_bar, rg_focus_distance
        });
    }

    // A loud noise is a sharp rise in level followed by a sharp fall within 1.5 s.
    @Override
    public final void onLevel(int i)
    {
        boolean flag = false;
        if(lastAudioLevel == -1)
        {
            lastAudioLevel = i;
            return;
        }
        // lastAudioLevel holds the previous audio level. A rise larger
        // than noiseThreshold starts a candidate noise and records its time in noiseRiseTime. A
        // later fall larger than noiseThreshold ends it, and noiseRiseTime is reset to -1 either
        // way.
        int j = i - lastAudioLevel;
        // With a threshold of 220, levels going 100 → 400 are a rise of 300, so the rise time is
        // recorded. A following 400 → 150 is a fall of 250 and, within 1500 ms, counts as a noise.
        if(j > noiseThreshold)
            noiseRiseTime = System.currentTimeMillis();
        else
        if(j < -noiseThreshold && noiseRiseTime != -1L)
        {
            flag = System.currentTimeMillis() - noiseRiseTime < 1500L;
            noiseRiseTime = -1L;
        }
        lastAudioLevel = i;
        if(flag)
        {
            long l1 = System.currentTimeMillis();
            // An unset preference counts as "noise", as in clickedAudioControl that started the
            // monitor.
            boolean flag1 = preferences.getString("preference_audio_control", "noise").equals("noise");
            // Triggers at most once every 5000 ms. A noise at t = 0 fires, one at t = 3000 is
            // ignored, and one at t = 5000 fires again.
            if((lastAudioTrigger == -1L || l1 - lastAudioTrigger >= 5000L) && flag1)
            {
                lastAudioTrigger = l1;
                triggerAudioAction();
            }
        }
    }

    /**
     * The flag is inverted: true makes the five pro tabs and the gallery unclickable and blocks
     * pager swipes, and false restores them.
     */
    public final void setControlsClickable(boolean flag)
    {
        ll_wb.setClickable(!flag);
        ll_scene_mode.setClickable(!flag);
        ll_iso.setClickable(!flag);
        ll_exposure.setClickable(!flag);
        ll_focus.setClickable(!flag);
        viewPager.setBlockSwipe(flag);
        gallery.setClickable(!flag);
    }

    /**
     * Called only on first launch, guarded by "done_first_time" in onCreate. Two manufacturer
     * names are matched case-insensitively, lowercased with Locale.US so the device locale cannot
     * change the letters.
     */
    public final void setFakeFlashPreference()
    {
        boolean flag = Build.MANUFACTURER.toLowerCase(Locale.US).contains("samsung");
        boolean flag1 = Build.MANUFACTURER.toLowerCase(Locale.US).contains("oneplus");
        if(flag || flag1)
        {
            android.content.SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("preference_camera2_fake_flash", true);
            editor.apply();
        }
    }

    /**
     * Passes the level straight to the controller, which interprets the value.
     */
    public final void setZoomLevel(int i)
    {
        cameraController.setZoomFactor(i);
    }

    /**
     * Builds a bitmap from the latest preview frame. When previewCamera is set, the data is NV21
     * at the preview size and is compressed to JPEG at quality 100 before decoding. Otherwise
     * previewData is decoded as it is. Any exception returns the default video thumbnail resource
     * instead.
     */
    public final Bitmap captureFrameBitmap() {
        Bitmap bitmap = null;
        try {
            byte[] data = cameraController.previewData;
            Camera camera = cameraController.previewCamera;
            if (camera != null) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
                ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                Rect rect = new Rect(0, 0, yuvimage.getWidth(), yuvimage.getHeight());
                yuvimage.compressToJpeg(rect, 100, bytearrayoutputstream);
                data = bytearrayoutputstream.toByteArray();
            }
            android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
            options.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
            // RGB_565 uses 2 bytes per pixel with no alpha, half the memory of ARGB_8888.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            Matrix matrix = new Matrix();
            // Camera id 0 is rotated 90°. Any other id is rotated -90° and then mirrored
            // horizontally, so the saved frame is not mirrored.
            if (cameraController.getCameraId() == 0) {
                matrix.setRotate(90F);
            } else {
                matrix.postRotate(-90F);
                matrix.postScale(-1F, 1.0F);
            }
            // The matrix swaps the dimensions, so a 640x480 frame becomes 480x640. The decoded
            // source is then recycled because only the rotated copy is returned.
            Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = bitmap1;
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gridview_video_default);
        }
        return bitmap;
    }

    /**
     * Zoom is relative to the device's current level: at level 5, an argument of -2 requests
     * zoomTo(3).
     */
    public final void adjustZoom(int i)
    {
        int j = cameraController.cameraDevice.getZoom() + i;
        cameraController.zoomTo(j);
    }

    /**
     * The reverse of the swap in clickedSwitchVideo. Over 1000 ms, switch_video shrinks from 58/46
     * back to 1.0 and take_photo grows from 46/58 back to 1.0 as both return to their photo
     * positions.
     */
    public final void animateToPhotoMode()
    {
        float offset = getResources().getDimension(R.dimen.offset);
        float radius = getResources().getDimension(R.dimen.radius);
        ObjectAnimator switchMove = ObjectAnimator.ofFloat(switch_video, "x", new float[] {
                ScreenUtils.getScreenWidth(this) / 2 - offset
        });
        ObjectAnimator switchScaleX = ObjectAnimator.ofFloat(switch_video, "scaleX", new float[] {
            58F / 46F, 1.0F
        });
        ObjectAnimator switchScaleY = ObjectAnimator.ofFloat(switch_video, "scaleY", new float[] {
            58F / 46F, 1.0F
        });
        ObjectAnimator shutterMove = ObjectAnimator.ofFloat(take_photo, "x", new float[] {
                ScreenUtils.getScreenWidth(this) / 2 - radius
        });
        ObjectAnimator shutterScaleX = ObjectAnimator.ofFloat(take_photo, "scaleX", new float[] {
            46F / 58F, 1.0F
        });
        ObjectAnimator shutterScaleY = ObjectAnimator.ofFloat(take_photo, "scaleY", new float[] {
            46F / 58F, 1.0F
        });
        switchAnimator = new AnimatorSet();
        switchAnimator.addListener(new StopVideoAnimatorListener(this));
        switchAnimator.play(switchMove).with(switchScaleX).with(switchScaleY).with(shutterMove).with(shutterScaleX).with(shutterScaleY);
        switchAnimator.setDuration(1000L);
        switchAnimator.start();
    }

    /**
     * Plays the sample loaded for a raw resource id at full volume, priority 0, with no loop and
     * normal rate. It is silent when the pool is released or the id was never loaded.
     */
    final void playSound(int i)
    {
        if(soundPool != null && soundIds.indexOfKey(i) >= 0)
        {
            int j = soundIds.get(i);
            soundPool.play(j, 1.0F, 1.0F, 0, 0, 1.0F);
        }
    }

    /**
     * Pausing before setupCamera(false) applies new camera parameters to a fresh preview.
     */
    public final void restartPreview()
    {
        cameraController.pausePreview();
        cameraController.setupCamera(false);
    }

    /**
     * Public entry point to the shutter path.
     */
    public final void lockTakePhoto()
    {
        pressShutter();
    }

    /**
     * The shared shutter path for clickedTakePhoto, clickedSwitchVideo and lockTakePhoto.
     * take_photo stays unclickable until something sets it clickable again, such as onBackPressed.
     */
    final void pressShutter()
    {
        take_photo.setClickable(false);
        cameraController.takePicturePressed(false);
    }

    final void enableLocker()
    {
        // While locked, touches on the locker view go to LockerTouchListener, and back presses
        // only show a message.
        findViewById(R.id.locker).setOnTouchListener(new LockerTouchListener(this));
        screenLocked = true;
    }

    public final void disableLocker()
    {
        findViewById(R.id.locker).setOnTouchListener(null);
        screenLocked = false;
    }

    /**
     * Brings the flash icon, focus bar, exposure bar and brightness bar in line with the
     * controller after camera setup. A torch flash value shows the same icon as flash on, and an
     * unknown value leaves the icon unchanged.
     */
    final void updateCameraUi()
    {
        String s = cameraController.getCurrentFlashValue();
        if(s != null)
        {
            if("flash_off".equals(s))
                switch_flash.setImageResource(R.drawable.flash_off_selector);
            else
            if("flash_auto".equals(s))
                switch_flash.setImageResource(R.drawable.flash_auto_selector);
            else
            if("flash_torch".equals(s))
                switch_flash.setImageResource(R.drawable.flash_on_selector);
        }
        // Any supported video size of at least 3840x2160 clears highPerformance.
        if(highPerformance && cameraController.getVideoQualityHandler().getSupportedVideoSizes() != null)
        {
            for(Iterator iterator = cameraController.getVideoQualityHandler().getSupportedVideoSizes().iterator(); iterator.hasNext();)
            {
                Size size = (Size)iterator.next();
                if(size.width >= 3840 && size.height >= 2160)
                    highPerformance = false;
            }

        }
        if(preferences.getBoolean("preference_show_take_photo", true))
            take_photo.setVisibility(View.VISIBLE);
        else
            take_photo.setVisibility(View.INVISIBLE);
        SeekBar seekbar = findViewById(R.id.focus_seekbar);
        // The listener is detached while the bar is set from code, so the change is not treated as
        // a focus request, and attached again afterwards.
        seekbar.setOnSeekBarChangeListener(null);
        double d = cameraController.getMinimumFocusDistance();
        double d1 = cameraController.cameraDevice.getFocusDistance();
        seekbar.setMax(1000);
        // inverse of logarithmicScale, mapped onto 0..1000
        int i = (int)((Math.log(((d1 - 0.0D) / (d - 0.0D)) * 99D + 1.0D) / Math.log(100D)) * 1000D + 0.5D);
        int j;
        // Clamps the result to 0..1000 so distances outside 0..minimum still fit the bar.
        if(i < 0)
            j = 0;
        else
        if(i > 1000)
            j = 1000;
        else
            j = i;
        seekbar.setProgress(j);
        seekbar.setOnSeekBarChangeListener(new FocusDistanceSeekBarListener(this));
        int k;
        if(cameraController.getCurrentFocusValue() != null && cameraController.getCurrentFocusValue().equals("focus_mode_manual2"))
            k = View.VISIBLE;
        else
            k = View.INVISIBLE;
        // The manual focus bar is visible only in "focus_mode_manual2".
        seekbar.setVisibility(k);
        // Caps the sections at 12. A range of -12..12 is 24 steps, which still gives 12 sections,
        // while -3..3 gives 6.
        int l = cameraController.getMaximumExposure() - cameraController.getMinimumExposure();
        int ev = cameraSession.getExposureCompensation();
        sb_exposure.getConfigBuilder().max(cameraController.getMaximumExposure()).min(cameraController.getMinimumExposure()).sectionCount(l > 12 ? 12 : l).build();
        sb_exposure.setProgress(ev);
        tv_exposure.setText(String.valueOf(ev));
        sb_exposure.setOnProgressChangedListener(new ExposureChangeListener(this));
        int minEV = cameraController.getMinimumExposure();
        seekbar_brightness.setMax(cameraController.getMaximumExposure() - minEV);
        // The brightness bar stores EV − minEV. With a range of -12..12, the max is 24 and
        // progress 12 puts the thumb at EV 0. The listener receives minEV so it can convert back.
        seekbar_brightness.setProgress(0 - minEV);
        seekbar_brightness.setOnSeekBarChangeListener(new BrightnessSeekBarListener(this, minEV));
    }

    /**
     * Called when video starts, before currentFlashMode is worked out from the light box and the
     * saved flash; the flash in use needs nothing else here.
     */
    final void setCurrentLightMode()
    {
    }

    /**
     * Called after the settings screen cleared the stored preferences, before the app restarts.
     */
    public final void onSettingsReset()
    {
        preferencesChanged = true;
    }

    public final boolean hasLargeMemory()
    {
        return largeMemory;
    }

    /**
     * Handles back in priority order. With no camera, it leaves select mode or page 2, or exits.
     * Otherwise it resumes a paused preview, stops a recording or timer, or leaves video mode.
     * After that it shows the lock message, closes a settings sub-screen or settings itself,
     * closes a popup, or returns to page 1. On page 1 it shows an interstitial and then exits.
     */
    @Override
    public void onBackPressed()
    {
        // pressShutter clears clickable, and every back press makes the button clickable
        // again.
        take_photo.setClickable(true);
        if (cameraController.cameraDevice == null)
        {
            if (viewPager.getCurrentItem() == 2)
            {
                RightFragment rightFragment = (RightFragment)fragments.get(2);
                rightFragment.closeMenu();
                if (rightFragment.selectMode)
                {
                    rightFragment.exitSelectMode();
                    return;
                } else
                {
                    viewPager.setCurrentItem(1);
                    return;
                }
            } else
            {
                super.onBackPressed();
                return;
            }
        }
        if(cameraController.isPreviewPaused()) {
            cameraController.startCameraPreview();
            return;
        }else if (cameraController.isVideoRecording() || cameraController.isOnTimer()) {
            cameraController.stopVideo(false, false);
            return;
        } else if(cameraController.isVideo()) {
            cameraSession.exitVideoMode();
            ll_video_time.setVisibility(View.GONE);
            gallery.setVisibility(View.VISIBLE);
            switch_video.setImageResource(R.drawable.switch_video_selector);
            take_photo.setImageResource(R.drawable.take_photo_selector);
            switch_video.setEnabled(false);
            animateToPhotoMode();
            cameraController.switchVideo(false, true);
            switch_video.setEnabled(true);
            indicator.setVisibility(View.VISIBLE);
            return;
        }
        PreferenceFragment preferfragment = (PreferenceFragment)getSupportFragmentManager().findFragmentByTag("PREFERENCE_FRAGMENT");
        if(screenLocked)
            cameraController.showMessage(tipMessageBox, R.string.screen_is_locked);
        else
        if(preferfragment != null)
        {
            // A settings sub-screen is swapped back for the main fragment rather than popped, and
            // the title is reset.
            SettingsPreferenceFragment screenguifragment = (SettingsPreferenceFragment)getSupportFragmentManager().findFragmentByTag("SCREENGUIFRAGMENT");
            PhotoPreferenceFragment photofragment = (PhotoPreferenceFragment)getSupportFragmentManager().findFragmentByTag("PHOTOFRAGMENT");
            if(screenguifragment != null || photofragment != null)
            {
                getSupportFragmentManager().beginTransaction().replace(R.id.prefs_container, preferfragment, "PREFERENCE_FRAGMENT").commit();
                tv_setting.setText(R.string.settings);
                return;
            }
            // Closing settings re-applies the window flags, records the save location, resets
            // keys, recreates speech recognition and retries location tracking.
            applyWindowSettings();
            locationHistory.addItem(cameraSession.storageUtils.getSaveLocation());
            boolean flag = false;
            // A scene mode change, or no open camera, needs a full controller pause and resume.
            // Otherwise updating the placement and restarting the preview is enough.
            if(cameraController.cameraDevice != null)
            {
                String s = cameraController.cameraDevice.getSceneMode();
                if(!cameraSession.getSceneMode().equals(s))
                    flag = true;
            }
            keyController.reset();
            initSpeechRecognizer();
            requestLocationPermission();
            if(flag || cameraController.cameraDevice == null)
            {
                cameraController.onPause();
                cameraController.onResume();
            } else
            {
                cameraController.updateUiPlacement();
                cameraController.pausePreview();
                cameraController.setupCamera(false);
                updateCameraUi();
            }
            ll_setting_topbar.setVisibility(View.GONE);
            viewPager.settingsVisible = false;
            decorView.setSystemUiVisibility(4356);
            if(btn_close_pro.getVisibility() == View.INVISIBLE)
                btn_close_pro.setVisibility(View.VISIBLE);
            if(audioListener != null)
            {
                applyNoiseSensitivity();
                audioListener.setEnabled(true);
            }
            banner_adv_parent.setVisibility(View.GONE);
            fl_banner_wrapper.setVisibility(View.GONE);
            // Unsaved-change tracking and the preview listener belong to this settings session
            // only, so both are cleared before the fragment pops.
            preferencesChanged = false;
            previewListener = null;
            // Pops the PreferenceFragment that clickedSettings put on the back stack.
            super.onBackPressed();
            return;
        } else
        if(cameraController.isPopupOpen())
            cameraController.closePopup();
        else
        if(viewPager.getCurrentItem() != 1)
        {
            if(viewPager.getCurrentItem() == 2)
            {
                RightFragment rightFragment1 = (RightFragment)fragments.get(2);
                rightFragment1.closeMenu();
                if (rightFragment1.selectMode)
                {
                    rightFragment1.exitSelectMode();
                    return;
                }
            }
            viewPager.setCurrentItem(1);
        } else
        {
            // The app exits only through ExitAppRunnable, which the interstitial call receives.
            AdManager.showInterstitial(this, new ExitAppRunnable(this));
        }
    }

    /**
     * ButterKnife routes taps on the five pro tabs here. Each tap cancels a pending hide (message
     * 3), shows its own panel, hides the other four, and highlights its own tab while clearing the
     * others. Every case except focus returns early.
     */
    @OnClick({R.id.ll_exposure, R.id.ll_focus, R.id.ll_iso, R.id.ll_scene_mode, R.id.ll_wb})
    public void onClick(View view)
    {
        uiHandler.removeMessages(3);
        initialized = false;
        viewPager.proLayoutBlocked = true;
        switch(view.getId())
        {
        default:
            return;

        case R.id.ll_wb:
            hsv_wb.setVisibility(View.VISIBLE);
            MediaUtils.setViewsVisibility(View.GONE, new View[] {
                hsv_scene, layout_iso, ll_exposure_bar, rg_focus_distance
            });
            ll_wb.setBackgroundColor(0x4CFFA200);
            MediaUtils.clearViewsBackground(new View[] {
                ll_scene_mode, ll_iso, ll_exposure, ll_focus
            });
            currentWhiteBalance = cameraSession.getWhiteBalance();
            String s;
            for(Iterator iterator = wbModes.iterator(); iterator.hasNext();)
            {
                s = (String)iterator.next();
                // Matching is mostly by substring, so any mode containing "auto" checks rb_wbauto.
                // "daylight" needs an exact match and is tested before "cloudy-daylight", so
                // "cloudy-daylight" still reaches rb_cloudy.
                if(s.contains("auto"))
                {
                    rb_wbauto.setVisibility(View.VISIBLE);
                    if(currentWhiteBalance.contains(s))
                        rb_wbauto.setChecked(true);
                } else
                if(s.contains("incandescent"))
                {
                    rb_incandescent.setVisibility(View.VISIBLE);
                    if(currentWhiteBalance.contains(s))
                        rb_incandescent.setChecked(true);
                } else
                if(s.contains("fluorescent"))
                {
                    rb_fluorescent.setVisibility(View.VISIBLE);
                    if(currentWhiteBalance.contains(s))
                        rb_fluorescent.setChecked(true);
                } else
                if(s.equals("daylight"))
                {
                    rb_daylight.setVisibility(View.VISIBLE);
                    if(currentWhiteBalance.equals(s))
                        rb_daylight.setChecked(true);
                } else
                if(s.contains("cloudy-daylight"))
                {
                    rb_cloudy.setVisibility(View.VISIBLE);
                    if(currentWhiteBalance.contains(s))
                        rb_cloudy.setChecked(true);
                } else
                if(s.contains("shade"))
                {
                    rb_shade.setVisibility(View.VISIBLE);
                    if(currentWhiteBalance.contains(s))
                        rb_shade.setChecked(true);
                } else
                if(s.contains("twilight"))
                {
                    rb_twilight.setVisibility(View.VISIBLE);
                    if(currentWhiteBalance.contains(s))
                        rb_twilight.setChecked(true);
                } else
                if(s.contains("warm"))
                {
                    rb_warm.setVisibility(View.VISIBLE);
                    if(currentWhiteBalance.contains(s))
                        rb_warm.setChecked(true);
                }
            }
            rg_wb.setOnCheckedChangeListener(new WhiteBalanceListener(this));
            return;

        case R.id.ll_scene_mode:
            hsv_scene.setVisibility(View.VISIBLE);
            MediaUtils.setViewsVisibility(View.GONE, new View[] {
                hsv_wb, layout_iso, ll_exposure_bar, rg_focus_distance
            });
            ll_scene_mode.setBackgroundColor(0x4CFFA200);
            MediaUtils.clearViewsBackground(new View[] {
                ll_wb, ll_iso, ll_exposure, ll_focus
            });
            currentScene = cameraSession.getSceneMode();
            for(Iterator iterator = sceneModes.iterator(); iterator.hasNext();)
            {
                String sceneMode = (String)iterator.next();
                // Each visible scene button stores its exact mode string as its tag. Only modes
                // present in sceneModes become visible.
                if("auto".equals(sceneMode))
                {
                    if(sceneMode.equals(currentScene))
                        rb_scene_auto.setChecked(true);
                    rb_scene_auto.setVisibility(View.VISIBLE);
                    rb_scene_auto.setTag(sceneMode);
                } else
                if("landscape".equals(sceneMode))
                {
                    if(sceneMode.equals(currentScene))
                        rb_landscape.setChecked(true);
                    rb_landscape.setVisibility(View.VISIBLE);
                    rb_landscape.setTag(sceneMode);
                } else
                if("snow".equals(sceneMode))
                {
                    if(sceneMode.equals(currentScene))
                        rb_snow.setChecked(true);
                    rb_snow.setVisibility(View.VISIBLE);
                    rb_snow.setTag(sceneMode);
                } else
                if("beach".equals(sceneMode))
                {
                    if(sceneMode.equals(currentScene))
                        rb_beach.setChecked(true);
                    rb_beach.setVisibility(View.VISIBLE);
                    rb_beach.setTag(sceneMode);
                } else
                if("sunset".equals(sceneMode))
                {
                    if(sceneMode.equals(currentScene))
                        rb_sunset.setChecked(true);
                    rb_sunset.setVisibility(View.VISIBLE);
                    rb_sunset.setTag(sceneMode);
                } else
                if("night".equals(sceneMode))
                {
                    if(sceneMode.equals(currentScene))
                        rb_night.setChecked(true);
                    rb_night.setVisibility(View.VISIBLE);
                    rb_night.setTag(sceneMode);
                } else
                if("portrait".equals(sceneMode))
                {
                    if(sceneMode.equals(currentScene))
                        rb_portrait.setChecked(true);
                    rb_portrait.setVisibility(View.VISIBLE);
                    rb_portrait.setTag(sceneMode);
                } else
                if("sports".equals(sceneMode))
                {
                    if(sceneMode.equals(currentScene))
                        rb_sports.setChecked(true);
                    rb_sports.setVisibility(View.VISIBLE);
                    rb_sports.setTag(sceneMode);
                } else
                if("fireworks".equals(sceneMode))
                {
                    if(sceneMode.equals(currentScene))
                        rb_fireworks.setChecked(true);
                    rb_fireworks.setVisibility(View.VISIBLE);
                    rb_fireworks.setTag(sceneMode);
                } else
                if("night-portrait".equals(sceneMode))
                {
                    if(sceneMode.equals(currentScene))
                        rb_night_portrait.setChecked(true);
                    rb_night_portrait.setVisibility(View.VISIBLE);
                    rb_night_portrait.setTag(sceneMode);
                }
            }

            rg_scene.setOnCheckedChangeListener(new SceneModeListener(this));
            return;

        case R.id.ll_iso:
            layout_iso.setVisibility(View.VISIBLE);
            MediaUtils.setViewsVisibility(View.GONE, new View[] {
                hsv_wb, hsv_scene, ll_exposure_bar, rg_focus_distance
            });
            ll_iso.setBackgroundColor(0x4CFFA200);
            MediaUtils.clearViewsBackground(new View[] {
                ll_wb, ll_scene_mode, ll_exposure, ll_focus
            });
            currentIso = cameraSession.getIso();
            // If the session's ISO is manual, missing from isoValues, and previousIso is listed,
            // the bar shows previousIso instead.
            if(!currentIso.equals("auto") && isoValues != null && isoValues.contains(previousIso) && !isoValues.contains(currentIso))
                currentIso = previousIso;
            if(isoValues != null)
            {
                sb_iso.setOnProgressChangedListener(new IsoSelectListener(this));
                // For example, with isoValues ["auto", "100", "200"], progress 0 and currentIso
                // "200", "auto" does not match, so the loop finds index 2. The loop runs to the
                // end, so the last matching index wins.
                if(!((String)isoValues.get(sb_iso.getProgress())).contains(currentIso)){
                    for(int i = 0; i < isoValues.size(); i++) {
                        if(currentIso.contains(((String)isoValues.get(i)))) {
                            sb_iso.setProgress(i);
                        }
                    }
                 }else {
                    if(currentIso.contains("auto")) {
                        sb_iso.setProgress(0.0F);
                    }
                }
            } else
            {
                sb_iso.setVisibility(View.GONE);
            }
            return;

        case R.id.ll_exposure:
            MediaUtils.setViewsVisibility(View.GONE, new View[] {
                hsv_wb, hsv_scene, layout_iso, rg_focus_distance
            });
            ll_exposure_bar.setVisibility(View.VISIBLE);
            MediaUtils.clearViewsBackground(new View[] {
                ll_wb, ll_scene_mode, ll_iso, ll_focus
            });
            ll_exposure.setBackgroundColor(0x4CFFA200);
            return;

        case R.id.ll_focus:
            MediaUtils.setViewsVisibility(View.GONE, new View[] {
                hsv_wb, hsv_scene, layout_iso, ll_exposure_bar
            });
            rg_focus_distance.setVisibility(View.VISIBLE);
            MediaUtils.clearViewsBackground(new View[] {
                ll_wb, ll_scene_mode, ll_iso, ll_exposure
            });
            ll_focus.setBackgroundColor(0x4CFFA200);
            String s2;
            for(Iterator iterator2 = focusModes.iterator(); iterator2.hasNext();)
            {
                s2 = (String)iterator2.next();
                if("focus_mode_auto".equals(s2))
                {
                    rb_focus_auto.setVisibility(View.VISIBLE);
                    rb_focus_auto.setTag("0x40");
                } else
                if("focus_mode_infinity".equals(s2))
                {
                    rb_infinite.setVisibility(View.VISIBLE);
                    rb_infinite.setTag("0x41");
                } else
                if("focus_mode_macro".equals(s2))
                {
                    rb_macro_focus.setVisibility(View.VISIBLE);
                    rb_macro_focus.setTag("0x42");
                } else
                if("focus_mode_locked".equals(s2))
                {
                    rb_lock_focus.setVisibility(View.VISIBLE);
                    rb_lock_focus.setTag("0x43");
                } else
                if(s2.contains("continuous"))
                {
                    rb_continue_focus.setVisibility(View.VISIBLE);
                    rb_continue_focus.setTag("0x44");
                }
            }

            if(focusModes != null)
            {
                // A copy is made before removal so the original list is not changed. Video mode
                // drops continuous-picture, and photo mode drops continuous-video.
                focusModes = new ArrayList(focusModes);
                if(cameraController.isVideo())
                    focusModes.remove("focus_mode_continuous_picture");
                else
                    focusModes.remove("focus_mode_continuous_video");
            }
            break;
        }
        // Only the focus case reaches this line, since every other case returns early.
        rg_focus_distance.setOnCheckedChangeListener(new FocusModeChangeListener(this));
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        // Placement is updated before the superclass handles the new configuration.
        cameraController.updateUiPlacement();
        super.onConfigurationChanged(configuration);
    }

    /**
     * Order matters here. Views are bound before the pager is built, and preferences load before
     * the flash mode and window settings are read. cameraSession must exist before the
     * save-location histories and cameraController, which also needs the bound preview frame.
     */
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        AppUtils.showRate(this);
        decorView = MediaUtils.enableImmersiveMode(this);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        fragments = new ArrayList();
        leftFragment = new LeftFragment();
        fragments.add(leftFragment);
        fragments.add(new MiddleFragment());
        fragments.add(new RightFragment());
        viewPager.initialize();
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));
        indicator.setViewPager(viewPager);
        // Starts on the camera page without animation. Interception stays off until a thumbnail
        // proves that media exists.
        viewPager.setCurrentItem(1, false);
        viewPager.setInterceptEnabled(false);
        // Ads run only when "isShowAdv" is absent or true. A pending privacy notice is shown
        // first, and ads load only when no notice is needed.
        if(getIntent().getBooleanExtra("isShowAdv", true))
        {
            if(MediaUtils.hasNavigationBar(this))
                ((FrameLayout.LayoutParams)banner_adv_parent.getLayoutParams()).bottomMargin = MediaUtils.getNavigationBarHeight(this);
            if(PrivacyPolicy.needShow(this))
                PrivacyPolicy.show(this, new PrivacyCallback(this));
            else
                AdManager.loadAds(this);
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(this);
        if(getIntent() != null && getIntent().getExtras() != null)
            testProject = getIntent().getExtras().getBoolean("test_project");
        ActivityManager activitymanager = (ActivityManager)getSystemService("activity");
        // Memory classes are in megabytes, as reported by ActivityManager.
        if(activitymanager.getLargeMemoryClass() >= 128)
            largeMemory = true;
        if(activitymanager.getMemoryClass() >= 128 || activitymanager.getLargeMemoryClass() >= 512)
            highPerformance = true;
        flashMode = preferences.getInt("switch_flash_indicator", 1);
        keyController = new KeyController(this);
        cameraSession = new CameraSession(this, bundle);
        applyWindowSettings();
        locationHistory = new RecentItemStore(this, "save_location_history", cameraSession.storageUtils.getSaveLocation());
        if(cameraSession.storageUtils.isUsingSAF())
            safLocationHistory = new RecentItemStore(this, "save_location_history_saf", cameraSession.storageUtils.getSaveLocationSAF());
        sensorManager = (SensorManager)getSystemService("sensor");
        if(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null)
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if(sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null)
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        cameraController = new CameraController(this, cameraSession, fl_preview);
        orientationListener = new OrientationListener(this, this);
        gestureDetector = new GestureDetector(this, new UnlockGestureListener(this, cameraController, tipMessageBox));
        // The preference file itself serves as the first-run marker. The flash workaround is
        // written once, then "done_first_time" is set.
        if(!preferences.contains("done_first_time"))
        {
            setFakeFlashPreference();
            preferences.edit().putBoolean("done_first_time", true).apply();
        }
        // The intent action is read only on a fresh start. Video actions switch the session to
        // video and still-image actions switch it to photo, while other actions and restored
        // states keep the stored mode.
        if(bundle == null)
        {
            String action = getIntent().getAction();
            if(!"android.media.action.VIDEO_CAMERA".equals(action) && !"android.media.action.VIDEO_CAPTURE".equals(action))
            {
                if("android.media.action.IMAGE_CAPTURE".equals(action) || "android.media.action.IMAGE_CAPTURE_SECURE".equals(action) || "android.media.action.STILL_IMAGE_CAMERA".equals(action) || "android.media.action.STILL_IMAGE_CAMERA_SECURE".equals(action))
                    cameraSession.setVideoPref(false);
            } else
            {
                cameraSession.setVideoPref(true);
            }
        }
        preloadBitmaps();
        textToSpeechReady = false;
        (new Thread(new TtsStarter(this))).start();
        android.support.graphics.drawable.VectorDrawableCompat closeDrawable = android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_close_black_11dp, getTheme());
        closeDrawable.setBounds(0, 0, closeDrawable.getMinimumWidth(), closeDrawable.getMinimumHeight());
        btn_close_pro.setCompoundDrawables(null, null, closeDrawable, null);
        int screenWidth = ScreenUtils.getScreenWidth(this);
        viewPager.addOnPageChangeListener(new PageChangeListener(this, screenWidth));
        // The stored photo mode sets the toggle state: DRO is 2, HDR is 1, exposure bracketing is
        // 3, and any other mode is 0. HDR and bracketing also force the flash off, matching
        // clickSwitchFlash's refusal in those modes.
        switch(AppPreferences.getInstance().getPhotoMode())
        {
        case "preference_photo_mode_dro":
            photo_mode.setState(2);
            break;

        case "preference_photo_mode_hdr":
            photo_mode.setState(1);
            cameraController.setFlashMode("flash_off");
            switch_flash.setImageResource(R.drawable.flash_off_selector);
            break;

        case "preference_photo_mode_expo_bracketing":
            photo_mode.setState(3);
            cameraController.setFlashMode("flash_off");
            switch_flash.setImageResource(R.drawable.flash_off_selector);
            break;

        default:
            photo_mode.setState(0);
            break;
        }
        photo_mode.setStateChangeListener(new ModeSelectListener(this));
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.three_d_ani, AnimationFragment.newInstance(0), "OLD");
        transaction.commit();
        pause_video.setOnClickListener(new PauseVideoClickListener(this));
        if(MediaUtils.hasNavigationBar(this))
            getContentResolver().registerContentObserver(Settings.Global.getUriFor("navigationbar_is_min"), true, navBarObserver);
        imageObserver = new MediaChangeObserver(this);
        videoObserver = new MediaChangeObserver(this);
        registerMediaObservers();
        initialized = true;
    }

    /**
     * Releases what onCreate set up. Every cached bitmap is recycled, RenderScript contexts are
     * released only if RenderScriptState says one was created, and text-to-speech is stopped, shut
     * down and set to null.
     */
    @Override
    protected void onDestroy()
    {
        if(cameraSession != null)
            cameraSession.onDestroy();
        if(RenderScriptState.created)
            RenderScript.releaseAllContexts();
        for(Iterator iterator = bitmapCache.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            ((Bitmap)entry.getValue()).recycle();
        }

        bitmapCache.clear();
        if(textToSpeech != null)
        {
            Log.d("MainActivity", "free textToSpeech");
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        AdManager.release();
        if(imageObserver != null)
            getContentResolver().unregisterContentObserver(imageObserver);
        if(videoObserver != null)
            getContentResolver().unregisterContentObserver(videoObserver);
        getContentResolver().unregisterContentObserver(navBarObserver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent)
    {
        // keyController gets the key first, and the default handling runs only when it returns
        // false.
        return keyController.onKeyDown(i, keyevent) || super.onKeyDown(i, keyevent);
    }

    @Override
    public boolean onKeyUp(int i, KeyEvent keyevent)
    {
        // keyController always sees the release, which is then passed on to the default handling.
        keyController.onKeyUp(i);
        return super.onKeyUp(i, keyevent);
    }

    @Override
    protected void onPause()
    {
        // The preview overlay is reset before the superclass pause.
        pausePreview();
        super.onPause();
        com.d.a.b.a(this);
        // Releases everything onResume acquired. soundPool and soundIds are both set to null, so
        // playSound does nothing until the next resume.
        sensorManager.unregisterListener(accelerometerListener);
        sensorManager.unregisterListener(magneticListener);
        orientationListener.disable();
        stopAudioListener(false);
        if(speechRecognizer != null)
        {
            speechListening = false;
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
        cameraSession.getLocationSupplier().stopTracking();
        if(soundPool != null)
        {
            soundPool.release();
            soundPool = null;
            soundIds = null;
        }
        cameraSession.onPause();
        cameraController.onPause();
        if(leftFragment.cb_light != null)
            leftFragment.cb_light.setChecked(false);
        if(leftFragment.cb_exposure != null)
            leftFragment.cb_exposure.setChecked(false);
        // Leaving video mode here means the next resume always starts in photo mode, with the same
        // UI steps as onBackPressed.
        if(cameraController.isVideo())
        {
            cameraSession.exitVideoMode();
            ll_video_time.setVisibility(View.GONE);
            gallery.setVisibility(View.VISIBLE);
            switch_video.setImageResource(R.drawable.switch_video_selector);
            take_photo.setImageResource(R.drawable.take_photo_selector);
            switch_video.setEnabled(false);
            animateToPhotoMode();
            cameraController.switchVideo(false, true);
            switch_video.setEnabled(true);
            indicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Codes 0 and 1 retry opening the camera when granted. Code 3 retries tracking when granted,
     * and on denial it shows a message and turns the location preference off. After any result on
     * API 23 or later, a granted read-storage permission schedules message 6 in 300 ms.
     */
    @Override
    public void onRequestPermissionsResult(int i, String as[], int ai[])
    {
        if(android.os.Build.VERSION.SDK_INT >= 23)
        {
            switch(i)
            {
            case 0: // '\0'
            case 1: // '\001'
                // Only the first result is examined. For code 3 that is the fine-location entry.
                if(ai.length > 0 && ai[0] == PackageManager.PERMISSION_GRANTED)
                    cameraController.retryOpenCamera();
                break;

            case 3: // '\003'
                if(ai.length > 0 && ai[0] == PackageManager.PERMISSION_GRANTED)
                {
                    requestLocationPermission();
                    break;
                }
                cameraController.showMessage(null, R.string.permission_location_not_available);
                android.content.SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("preference_location", false);
                editor.apply();
                break;

            default:
                break;
            }
            if(ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED)
            {
                // Removing any pending message 6 first means repeated results leave a single
                // pending message.
                uiHandler.removeMessages(6);
                uiHandler.sendEmptyMessageDelayed(6, 300L);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        com.d.a.b.b(this);
        // The root view is painted black, which shows until the preview draws.
        getWindow().getDecorView().getRootView().setBackgroundColor(Color.BLACK);
        sensorManager.registerListener(accelerometerListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(magneticListener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
        orientationListener.enable();
        initSpeechRecognizer();
        requestLocationPermission();
        if(soundPool == null)
        {
            // API 21 and later use the builder with sonification attributes on the system stream.
            // Older versions use the legacy constructor. Both allow one stream, so a new sound
            // stops the one playing.
            if(android.os.Build.VERSION.SDK_INT >= 21)
            {
                AudioAttributes audioattributes = (new AudioAttributes.Builder()).setLegacyStreamType(AudioManager.STREAM_SYSTEM).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
                soundPool = (new SoundPool.Builder()).setMaxStreams(1).setAudioAttributes(audioattributes).build();
            } else
            {
                soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
            }
            soundIds = new SparseIntArray();
        }
        loadSound(R.raw.beep);
        loadSound(R.raw.beep_hi);
        keyController.reset();
        cameraController.onResume();
        banner_adv_parent.setVisibility(View.GONE);
        // Message 2 is sent at once here, rather than with the 1100 ms delay used after a camera
        // switch.
        uiHandler.sendEmptyMessage(2);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle)
    {
        // Only the session's state is written to the bundle, and onCreate hands the same bundle to
        // the CameraSession constructor.
        if(cameraSession != null)
            cameraSession.onSaveInstanceState(bundle);
    }

    /**
     * HDR requires API 21 or later, a large memory class, and exposure bracketing support from the
     * controller.
     */
    public final boolean supportsHdr()
    {
        return android.os.Build.VERSION.SDK_INT >= 21 && largeMemory && cameraController.supportsExpoBracketing();
    }

    public final boolean isHighPerformance()
    {
        return highPerformance;
    }

    public final boolean isHighMemory()
    {
        return highMemory;
    }

    /**
     * Returns free space in MiB as blocks × blockSize / 0x100000. For example, 2,000,000 blocks of
     * 4096 bytes give 8,192,000,000 / 1,048,576 = 7812 after integer division. A null image folder
     * takes the fallback path.
     */
    public final long getAvailableSpaceMb()
    {
        long l1;
        try
        {
            File file = cameraSession.storageUtils.getImageFolder();
            if(file == null)
                throw new IllegalArgumentException();
            StatFs statfs = new StatFs(file.getAbsolutePath());
            long l2 = statfs.getAvailableBlocks();
            l1 = (statfs.getBlockSize() * l2) / 0x100000L;
        }
        catch(IllegalArgumentException illegalargumentexception)
        {
            try
            {
                // The fallback checks the default storage folder only when SAF is not used and the
                // save location is relative, meaning it does not start with "/".
                if(!cameraSession.storageUtils.isUsingSAF() && !cameraSession.storageUtils.getSaveLocation().startsWith("/"))
                {
                    File file1 = MediaStorage.getDefaultStorageDir();
                    StatFs statfs1 = new StatFs(file1.getAbsolutePath());
                    long l3 = statfs1.getAvailableBlocks();
                    return (statfs1.getBlockSize() * l3) / 0x100000L;
                }
            }
            catch(IllegalArgumentException illegalargumentexception1) { }
            // space unknown
            l1 = -1L;
        }
        return l1;
    }

    public final KeyController getKeyController()
    {
        return keyController;
    }

    public final MessageBox getOverlayMessageBox()
    {
        return overlayMessageBox;
    }

    /**
     * Stops both kinds of voice control: the noise monitor, passing true to its stop call, and any
     * speech recognition in progress.
     */
    public final void stopVoiceControl()
    {
        stopAudioListener(true);
        if(speechRecognizer != null)
        {
            speechRecognizer.stopListening();
            speechListening = false;
        }
    }

    /**
     * Requests the camera permission under code 0 on API 23 or later. Both branches make the same
     * request.
     */
    final void requestCameraPermission()
    {
        if(android.os.Build.VERSION.SDK_INT >= 23)
        {
            boolean flag = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA");
            if(flag)
                requestPermissionByType(0);
            else
                ActivityCompat.requestPermissions(this, new String[] {
                    "android.permission.CAMERA"
                }, 0);
        }
    }

    /**
     * Requests write-storage under code 1. A grant retries opening the camera, as for code 0.
     */
    final void requestStoragePermission()
    {
        if(android.os.Build.VERSION.SDK_INT >= 23)
        {
            boolean flag = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            if(flag)
                requestPermissionByType(1);
            else
                ActivityCompat.requestPermissions(this, new String[] {
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                }, 1);
        }
    }

    /**
     * Requests record-audio under code 2. onRequestPermissionsResult has no case for this code, so
     * only the trailing storage check runs.
     */
    final void requestAudioPermission()
    {
        if(android.os.Build.VERSION.SDK_INT >= 23)
        {
            boolean flag = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECORD_AUDIO");
            if(flag)
                requestPermissionByType(2);
            else
                ActivityCompat.requestPermissions(this, new String[] {
                    "android.permission.RECORD_AUDIO"
                }, 2);
        }
    }

    /**
     * The pixel value of the dimension is truncated to an int.
     */
    public final int getBarHeight()
    {
        return (int)getResources().getDimension(R.dimen.bar_height);
    }
}
