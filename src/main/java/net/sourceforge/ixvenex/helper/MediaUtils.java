/*
 * Static helpers for a camera gallery. They build text stamps for date, time and GPS, and query
 * MediaStore for camera images and videos that still exist on disk. They launch the crop, editor,
 * puzzle, video-cut and map activities with request codes 1 to 5, and rename, share, attach or
 * play media items. They also show image and video detail dialogs filled from EXIF tags or video
 * metadata, and measure the screen and navigation bar. The only mutable shared state is the lazily
 * loaded system build properties, guarded by propsLock. showAddress blocks on the geocoder and
 * posts its results back with runOnUiThread, so it belongs off the UI thread.
 */
package net.sourceforge.ixvenex.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.camera.galaxys10.R;
import com.pelsatix.photoeditor.model.SaveConfig;
import com.pelsatix.photoeditor.puzzle.select.PuzzleSelectActivity;
import com.pelsatix.photoeditor.ui.PhotoCropActivity;
import com.pelsatix.photoeditor.ui.PhotoEditorActivity;
import com.pelsatix.photoeditor.videoeditor.VideoCutActivity;
import com.lb.library.IoUtil;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.model.ImageItem;
import net.sourceforge.ixvenex.model.MediaItem;
import net.sourceforge.ixvenex.model.VideoItem;
import net.sourceforge.ixvenex.dialog.SizedDialog;

public final class MediaUtils {

  /**
   * Content URI of the MediaStore Files table on the external volume, which lists images and
   * videos together so one query can return both.
   */
  public final static Uri filesUri = MediaStore.Files.getContentUri("external");

  /**
   * Hides the status bar with both the window flag and system UI flags; from KitKat on, the sticky
   * immersive flag lets bars reappear briefly on swipe. The listener is given the decor view so it
   * can react to visibility changes, and the decor view is returned for further use by the caller.
   */
  public static View enableImmersiveMode(Activity activity) {
    final Window window = activity.getWindow();
    final View decorView = window.getDecorView();
    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      decorView.setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    } else {
      decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
    decorView.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(decorView));
    return decorView;
  }

  /**
   * Formats a signed decimal degree as degrees, minutes and whole seconds, truncating rather than
   * rounding at each step. For example, 12.5 gives 12°30'0", and -0.5 gives -0°30'0".
   */
  private static String formatDms(double val) {
    boolean bNegative = val < 0;
    val = Math.abs(val);

    int d = (int) val;
    // The sign is dropped only when degrees, minutes and seconds all truncate to zero, so a tiny
    // negative value such as -0.0001 prints as 0°0'0" rather than -0°0'0".
    boolean bNoDnoM = (d == 0);

    String sDeg = String.valueOf(d);
    val = (val - d) * 60;

    int m = (int) val;
    bNoDnoM &= (m == 0);
    String sMin = String.valueOf(m);
    val = (val - m) * 60;

    int s = (int) val;
    bNoDnoM &= (s == 0);
    String sSec = String.valueOf(s);

    return (bNoDnoM ? "" : (bNegative ? "-" : "")) + sDeg + "\u00B0" + sMin + "'" + sSec + "\"";
  }

  /**
   * Splits milliseconds into hours, minutes, seconds and milliseconds, with hours not wrapped. For
   * example, 3,723,456 ms gives 01:02:03,456.
   */
  public static String formatTimecode(long posMillis) {
    int milliseconds = (int) posMillis % 1000;
    int seconds = ((int) (posMillis / 1000)) % 60;
    int minutes = (int) ((posMillis / (1000 * 60)) % 60);
    int hours = (int) ((posMillis / (1000 * 60 * 60)));
    return String.format(Locale.getDefault(), "%02d:%02d:%02d,%03d", hours, minutes, seconds, milliseconds);
  }

  public static String stripWhitespace(String str) {
    String strip = "";
    if (str != null) {
      // The alternation matches any run of whitespace, so every space, tab and line break is
      // removed; a null input yields the empty string.
      Pattern p = Pattern.compile("\\s*|\t|\r|\n");
      Matcher m = p.matcher(str);
      strip = m.replaceAll("");
    }
    return strip;
  }

  /**
   * An unknown format key falls to the default branch and uses the platform's default time format;
   * only the "none" key yields the empty string.
   */
  public static String formatTimeStamp(String timeFormat, Date dateTaken) {
    String timeStamp = "";
    if (!timeFormat.equals("preference_stamp_timeformat_none")) {
      switch (timeFormat) {
        case "preference_stamp_timeformat_12hour":
          timeStamp = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault()).format(dateTaken);
          break;
        case "preference_stamp_timeformat_24hour":
          timeStamp = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(dateTaken);
          break;
        default:
          timeStamp = DateFormat.getTimeInstance().format(dateTaken);
          break;
      }
    }
    return timeStamp;
  }

  /**
   * gps_location is read only when store_location is true, and geo_direction is taken as radians.
   * Either part can be produced without the other, and the "none" key yields the empty string.
   */
  public static String formatGpsStamp(String gpsFormat, boolean store_location, Location gps_location, boolean store_geo_direction, double geo_direction, Activity activity) {

    DecimalFormat decimalFormat = new DecimalFormat("#0.0");

    String gpsStamp = "";

    if (!gpsFormat.equals("preference_stamp_gpsformat_none")) {

      if (store_location) {

        if (gpsFormat.equals("preference_stamp_gpsformat_dms")) {
          gpsStamp = formatDms(gps_location.getLatitude()) + ", " + formatDms(gps_location.getLongitude());
        } else {
          // FORMAT_DEGREES gives plain decimal degrees, the alternative to the
          // degree-minute-second text built by formatDms.
          gpsStamp = Location.convert(gps_location.getLatitude(), Location.FORMAT_DEGREES) + ", " + Location.convert(gps_location.getLongitude(), Location.FORMAT_DEGREES);
        }

        if (gps_location.hasAltitude()) {
          // Altitude gets one decimal place and the localized metres abbreviation, for example ",
          // 12.3m".
          gpsStamp = gpsStamp + ", " + decimalFormat.format(gps_location.getAltitude()) + activity.getResources().getString(R.string.metres_abbreviation);
        }
      }

      if (store_geo_direction) {
        // Negative bearings are shifted into 0 to 360 degrees. For example, -π/2 radians becomes
        // -90, then 270, and is shown as "270°".
        float bearing = (float) Math.toDegrees(geo_direction);

        if (bearing < 0.0f) {
          bearing += 360.0f;
        }

        // The comma separator is added only when a location part already exists, so a
        // direction-only stamp has no leading comma.
        if (gpsStamp.length() > 0) {
          gpsStamp += ", ";
        }

        int geo_angle = Math.round(bearing);
        gpsStamp = gpsStamp + geo_angle + (char) 0x00B0;
      }
    }

    return gpsStamp;
  }

  public static String getMetadataString(MediaItem mediaItem) {
    // Returns "" when the source cannot be opened. When the file has no location,
    // extractMetadata's result is returned as is, which may be null. The retriever is released
    // either way.
    MediaMetadataRetriever media = new MediaMetadataRetriever();
    try {
      media.setDataSource(mediaItem.getPath());
      return media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    } finally {
      try {
        media.release();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns a raw list of MediaItem objects for the camera selection, newest taken first and then
   * newest modified. Rows are kept only when they are images or videos, when their file still
   * exists and when MediaItem.fromCursor returns non-null. On any exception the items gathered so
   * far are returned, and the cursor is closed in every case.
   */
  public static ArrayList queryMediaList(Context context) {
    ArrayList mediaItems = new ArrayList();
    Cursor cursor = null;
    try {
      cursor = context.getContentResolver().query(MediaUtils.filesUri, null, MediaStorage.cameraSelection, null, "datetaken desc, date_modified desc");
      if (cursor != null) {
        while (cursor.moveToNext()) {
          int mediaType = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
          if ((MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE == mediaType || MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO == mediaType)
              && new File(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA))).exists()) {
            MediaItem item = MediaItem.fromCursor(cursor, mediaType);
            if (item != null) {
              mediaItems.add(item);
            }
          }
        }
      }
      return mediaItems;
    } catch (Exception e) {
      e.printStackTrace();
      return mediaItems;
    } finally {
      IoUtil.closeQuietly(cursor);
    }
  }

  /**
   * Sorts the given list in place with SizeComparator and returns that same list object, so the
   * caller's list is changed too.
   */
  public static List sortLargestFirst(List sizes) {

    Collections.sort(sizes, new SizeComparator());
    return sizes;
  }

  /**
   * Uses reflection to set the static field named "a" of SaveConfig to the camera directory. A
   * missing or inaccessible field is only logged, so the call then has no effect.
   */
  public static void setDefaultSaveDir() {
    try {
      Field saveDirField = SaveConfig.class.getDeclaredField("a");
      saveDirField.setAccessible(true);
      saveDirField.set(null, MediaStorage.cameraDir);
    } catch (NoSuchFieldException | IllegalAccessException e) {
      e.printStackTrace();
    }
  }


  /**
   * First tries the Maps app explicitly with request code 4. If that activity is not found, it
   * falls back to a generic geo: URI that any map app may handle, and only then shows a toast.
   * Locale.ENGLISH keeps the decimal point a '.', since a comma would break the comma-separated
   * coordinates.
   */
  private static void openMap(double dLatitude, double dLongitude, Activity activity) {
    try {
      String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?f=q&q=(%f,%f)", dLatitude, dLongitude);
      ComponentName name = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
      activity.startActivityForResult(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)).setComponent(name), 4);
    } catch (ActivityNotFoundException e) {
      String uri = String.format(Locale.ENGLISH, "geo:%f,%f", dLatitude, dLongitude);
      Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
      try {
        activity.startActivity(i);
      } catch (ActivityNotFoundException e2) {
        e2.printStackTrace();
        Toast.makeText(activity, R.string.no_find_map_app, Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Applies the alpha to views[0] through views[9] only, so callers must pass at least ten views.
   */
  public static void setViewsAlpha(float alpha, View... views) {
    for (int i = 0; i < 10; i++) {
      views[i].setAlpha(alpha);
    }
  }

  public static void setButtonIcon(int size, AppCompatActivity activity, Button button, int drawableResOn, boolean vector) {
    Drawable res = null;
    if (vector) {
      res = VectorDrawableCompat.create(activity.getResources(), drawableResOn, activity.getTheme());
      size = res.getMinimumWidth();
    } else {
      res = activity.getResources().getDrawable(drawableResOn);
    }
    // setCompoundDrawables draws with the drawable's own bounds, so bounds must be set first. In
    // the vector case, the vector's minimum width replaces the icon size.
    res.setBounds(0, 0, size, size);
    button.setCompoundDrawables(null, res, null, null);
  }

  /**
   * Unlike the fixed-count helpers, this walks every view that is passed in.
   */
  public static void setViewsVisibility(int visibility, View... views) {
    for (View view : views) {
      view.setVisibility(visibility);
    }
  }

  // Reverse-geocodes the coordinates and shows the resulting address on the UI thread.
  static void showAddress(Activity activity, double latitude, double longitude, TextView localeTextView) {
    Geocoder geocoder = new Geocoder(activity);
    StringBuilder addressBuilder = new StringBuilder();
    try {
      // getFromLocation does blocking I/O and is asked for at most one result.
      List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
      if (addresses.size() > 0) {
        Address address = addresses.get(0);
        String countryName = address.getCountryName();
        String adminArea = address.getAdminArea();
        String locality = address.getLocality();
        String subLocality = address.getSubLocality();
        String thoroughfare = address.getThoroughfare();
        String divide = activity.getResources().getString(R.string.divide);
        // Non-empty parts are appended from the broadest to the narrowest (country, admin area,
        // locality, sub-locality, thoroughfare), each followed by the divider string.
        if (!TextUtils.isEmpty(countryName)) {
          addressBuilder.append(countryName).append(divide);
        }
        if (!TextUtils.isEmpty(adminArea)) {
          addressBuilder.append(adminArea).append(divide);
        }
        if (!TextUtils.isEmpty(locality)) {
          addressBuilder.append(locality).append(divide);
        }
        if (!TextUtils.isEmpty(subLocality)) {
          addressBuilder.append(subLocality).append(divide);
        }
        if (!TextUtils.isEmpty(thoroughfare)) {
          addressBuilder.append(thoroughfare).append(divide);
        }
        // deleteCharAt removes the character where the last divider starts, which trims the
        // trailing separator when the divider is one character long.
        addressBuilder.deleteCharAt(addressBuilder.lastIndexOf(divide));
      }
    } catch (IOException e) {
      e.printStackTrace();
      // When geocoding fails with I/O the text view is hidden instead. An empty address leaves the
      // view unchanged, because the later set-text step is skipped.
      activity.runOnUiThread(new HideViewRunnable(localeTextView));
    }
    final String addressText = addressBuilder.toString();
    if (!TextUtils.isEmpty(addressText)) {
      activity.runOnUiThread(new SetTextRunnable(localeTextView, addressText));
    }
  }

  /**
   * The dialog is shown first because an AlertDialog builds its content views on show, and
   * findViewById for the message view would return null before that.
   */
  public static void showDialog(android.support.v7.app.AlertDialog dialog, Activity activity) {
    dialog.show();
    setDialogMessageColor(dialog, activity);
  }

  public static void setDialogMessageColor(android.support.v7.app.AlertDialog dialog, Context context) {
    TextView textView = (TextView) dialog.findViewById(android.R.id.message);
    textView.setTextColor(context.getResources().getColor(R.color.content_text_color));
  }

  /**
   * -1 checks whether content remains above and 1 whether it remains below. INVISIBLE keeps each
   * indicator's layout space so the content does not shift, and null indicators are skipped.
   */
  static void updateScrollIndicators(View scrollView, View scrollUpIndicatorView, View scrollDownIndicatorView) {
    if (scrollUpIndicatorView != null) {
      scrollUpIndicatorView.setVisibility(scrollView.canScrollVertically(-1) ? View.VISIBLE : View.INVISIBLE);
    }
    if (scrollDownIndicatorView != null) {
      scrollDownIndicatorView.setVisibility(scrollView.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
    }
  }

  public static void cropImage(MediaItem item, Activity activity) {
    Uri uri = Uri.parse("file://" + item.getPath());
    Intent intent = new Intent(activity, PhotoCropActivity.class);
    intent.setData(uri);
    activity.startActivityForResult(intent, 1);
  }

  /**
   * Plays the video through its MediaStore content URI built from the item id; if no player is
   * installed the request is silently dropped.
   */
  public static void playVideo(MediaItem item, Context context) {
    try {
      context.startActivity(new Intent(Intent.ACTION_VIEW)
          .setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(item.getId())).build(), "video/*")
          .putExtra("treat-up-as-back", true));
    } catch (ActivityNotFoundException e) {
    }
  }

  public static void renameMedia(MediaItem mediaItem, String newName, MainActivity activity) {
    final String oldPath = mediaItem.getPath();
    File oldFile = new File(oldPath);
    if (oldFile.exists()) {
      try {
        // Replaces only the part between the last '/' and the last '.', keeping the folder and
        // extension. For example, "/sdcard/DCIM/a.jpg" renamed to "b" becomes
        // "/sdcard/DCIM/b.jpg". A path with no '.' after the last '/' makes replace throw, which
        // ends in the failure toast.
        StringBuilder newPath = new StringBuilder(oldPath).replace(oldPath.lastIndexOf("/") + 1, oldPath.lastIndexOf("."), newName);
        if (oldFile.renameTo(new File(newPath.toString()))) {
          // The item and the MediaStore row change only after the file rename succeeds. The row's
          // TITLE and DATA are updated so later queries see the new path. A missing source file
          // does nothing and shows no toast.
          mediaItem.setName(newName);
          Uri uri = null;
          ContentValues values = null;
          if (mediaItem.isImage()) {
            uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaItem.getId());
            values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, newName);
            values.put(MediaStore.Images.Media.DATA, newPath.toString());
            mediaItem.setPath(newPath.toString());
          } else {
            uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaItem.getId());
            values = new ContentValues();
            values.put(MediaStore.Video.Media.TITLE, newName);
            values.put(MediaStore.Video.Media.DATA, newPath.toString());
            mediaItem.setPath(newPath.toString());
          }
          activity.getContentResolver().update(uri, values, null, null);
          ToastUtil.show(activity, R.string.rename_success);
        } else {
          ToastUtil.show(activity, R.string.fail_to_rename);
        }
      } catch (Exception e) {
        ToastUtil.show(activity, R.string.fail_to_rename);
        e.printStackTrace();
      }
    }
  }

  /**
   * Changes only views[0] and views[1], so at least two views must be passed.
   */
  public static void setViewsClickable(boolean clickable, View... views) {
    for (int i = 0; i < 2; i++) {
      views[i].setClickable(clickable);
    }
  }

  /**
   * Clears the background of views[0] through views[3] only, so at least four views must be
   * passed.
   */
  public static void clearViewsBackground(View... views) {
    for (int i = 0; i < 4; i++) {
      views[i].setBackgroundColor(Color.TRANSPARENT);
    }
  }


  /**
   * 曝光时间
   *
   * @param s 待处理字符串,格式为"xxxx.xxxxxxxxxxxxxxxxx"
   * @return 约分后的分数形式,如1/50s;无法约分时返回原字符串
   */

  private static String formatExposure(String s) {
    // The input must contain a '.', because strings[1] is read directly. If the fraction cannot be
    // reduced, the original text is returned.
    String ret = s;
    String[] strings = s.split("\\.");
    String intPart = strings[0];
    String decPart = strings[1];
    int intValue = Integer.parseInt(intPart);
    int decValue = Integer.parseInt(decPart);
    int decLen = strings[1].length();
    // The decimal is turned into a fraction over a power of ten. For example, "0.02" gives
    // numerator 2 and denominator 100, and "1.5" gives 15 over 10.
    int numerator = (int) (intValue * Math.pow(10, decLen) + decValue);
    int denominator = (int) Math.pow(10, decLen);
    int minValue = Math.min(numerator, denominator);
    // When the smaller term has more than three digits, both terms are divided by the same power
    // of ten so the smaller keeps three digits. This keeps the later division small and the shown
    // fraction short.
    if (minValue > 100) {
      int temp = String.valueOf(minValue).length() - 3;
      numerator /= Math.pow(10, temp);
      denominator /= Math.pow(10, temp);
    }
    // Euclid's algorithm finds the common divisor in m. For 2/100, the swap gives m=2 and n=100,
    // then 100 % 2 is 0, which yields "1/50s". For 15/10, 15 % 10 leaves 5, the swap gives m=5,
    // and 10 % 5 is 0, which yields "3/2s".
    int m = denominator, n = numerator, temp;
    while (true) {
      if (n < m) {
        temp = m;
        m = n;
        n = temp;
      }
      try {
        if ((n = n % m) == 0) {
          ret = numerator / m + "/" + denominator / m + "s";
          break;
        }
      } catch (Exception e) {
        break;
      }
    }

    return ret;
  }

  /**
   * Same key handling as formatTimeStamp: the "none" key gives the empty string and unknown keys
   * use the platform's default date format.
   */
  public static String formatDateStamp(String dateFormat, Date dateTaken) {
    String dateStamp = "";
    if (!dateFormat.equals("preference_stamp_dateformat_none")) {
      switch (dateFormat) {
        case "preference_stamp_dateformat_yyyymmdd":
          dateStamp = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(dateTaken);
          break;
        case "preference_stamp_dateformat_ddmmyyyy":
          dateStamp = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(dateTaken);
          break;
        case "preference_stamp_dateformat_mmddyyyy":
          dateStamp = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(dateTaken);
          break;
        default:
          dateStamp = DateFormat.getDateInstance().format(dateTaken);
          break;
      }
    }
    return dateStamp;
  }

  /**
   * Sends a one-element path list to the puzzle screen with request code 2. The save directory
   * here has a trailing '/', unlike the one passed to the video cutter.
   */
  public static void openPuzzleEditor(MediaItem item, Activity activity) {
    final String path = item.getPath();
    ArrayList<String> pathList = new ArrayList<>();
    pathList.add(path);
    String saveDir = MediaStorage.cameraDir + "/";
    Intent intent = new Intent(activity, PuzzleSelectActivity.class);
    intent.putStringArrayListExtra("images", pathList);
    intent.putExtra("save_dir", saveDir);
    activity.startActivityForResult(intent, 2);
  }

  /**
   * Detection relies only on whether the key is present in the system build properties. If
   * build.prop could not be read, this returns false.
   */
  public static boolean isMiui() {
    return getBuildProps().containsKey("ro.miui.ui.version.name");
  }

  public static boolean hasNavigationBar(Activity activity) {
    boolean hasNavigationBar = false;
    // On API 17 and later a bar is assumed when the real display height differs from the usable
    // height. Older devices are assumed to have one when they have neither a hardware menu key nor
    // a back key.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      Display display = activity.getWindowManager().getDefaultDisplay();
      Point point1 = new Point();
      Point point2 = new Point();
      display.getSize(point1);
      display.getRealSize(point2);
      hasNavigationBar = point2.y != point1.y;
    } else {
      boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
      boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
      hasNavigationBar = !(hasMenuKey || hasBackKey);
    }
    return hasNavigationBar;
  }

  /**
   * Parses an EXIF rational triple "deg/1,min/1,sec/100" into decimal degrees. For example,
   * "40/1,30/1,0/1" gives 40.5. The result is never negative, so callers apply the N/S or E/W sign
   * themselves.
   */
  private static float parseGpsCoordinate(String coordinate) {
    String[] tmp = coordinate.split(",", 3);
    String[] index = tmp[0].split("/", 2);
    Double D0 = Double.valueOf(index[0]) / Double.valueOf(index[1]);
    String[] index1 = tmp[1].split("/", 2);
    Double D1 = Double.valueOf(index1[0]) / Double.valueOf(index1[1]);
    String[] index2 = tmp[2].split("/", 2);
    Double D2 = Double.valueOf(index2[0]) / Double.valueOf(index2[1]);
    return (float) (D0 + D1 / 60 + D2 / 3600);
  }

  public static int getNavigationBarHeight(Activity activity) {
    int navigationBarHeight = 0;
    if (hasNavigationBar(activity)) {
      Resources resources = activity.getResources();
      // Reads the framework's own dimension resource for the bar's height; 0 is returned when no
      // bar is detected.
      int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
      navigationBarHeight = resources.getDimensionPixelSize(resourceId);
    }
    return navigationBarHeight;
  }

  /**
   * Filled once on first use and then reused. If loading fails, the empty Properties stays cached
   * and no retry happens.
   */
  private static Properties buildProps;
  private final static File buildPropFile = new File(Environment.getRootDirectory(), "build.prop");

  private static Properties getBuildProps() {
    // The lock makes concurrent first callers load the file only once. propsLock is a static final
    // field, so it is already set before any call can reach this method.
    synchronized (propsLock) {
      if (buildProps == null) {
        buildProps = new Properties();
        try {
          try (FileInputStream in = new FileInputStream(buildPropFile)) {
            buildProps.load(in);
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      return buildProps;
    }
  }

  private static final Object propsLock = new Object();

  public static void openPhotoEditor(MediaItem item, Activity activity) {
    Uri uri = Uri.parse("file://" + item.getPath());
    Intent intent = new Intent(activity, PhotoEditorActivity.class);
    intent.setData(uri);
    activity.startActivityForResult(intent, 3);
  }

  public static int getScreenHeight(Activity activity) {
    // Adds the bar height to the default display's usable height to approximate the full physical
    // height.
    return activity.getWindowManager().getDefaultDisplay().getHeight() + getNavigationBarHeight(activity);
  }

  /**
   * Request code 5. The save directory is passed without a trailing '/'.
   */
  public static void openVideoCut(MediaItem mediaItem, Activity activity) {
    Uri uri = Uri.parse("file://" + mediaItem.getPath());
    Intent intent = new Intent(activity, VideoCutActivity.class);
    String saveDir = MediaStorage.cameraDir;
    intent.setData(uri);
    intent.putExtra("SAVE_DIR_KEY", saveDir);
    activity.startActivityForResult(intent, 5);
  }

  public static float getScreenRatio(Activity activity) {
    // Full height divided by ScreenUtils' width, computed in float. For example, 2220 / 1080 gives
    // about 2.06.
    return ((float) getScreenHeight(activity)) / ScreenUtils.getScreenWidth(activity);
  }

  /**
   * Shares the MediaStore content URI from the item id with a wildcard image or video type. Any
   * failure, including no matching app, is only logged.
   */
  public static void shareMedia(MediaItem item, Activity activity) {
    try {
      Intent intent = new Intent(Intent.ACTION_SEND);
      if (item.isImage()) {
        intent.putExtra(Intent.EXTRA_STREAM, MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(item.getId())).build());
        intent.setType("image/*");
      } else {
        intent.putExtra(Intent.EXTRA_STREAM, MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(item.getId())).build());
        intent.setType("video/*");
      }
      activity.startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void attachMedia(MediaItem mediaItem, Activity activity) {
    // Always builds an image content URI from the id and grants read access to the receiving app.
    // The type is copied into a "mimeType" extra for receivers that read it from there.
    Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        .buildUpon().appendPath(String.valueOf(mediaItem.getId())).build(), "image/*").setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    attachIntent.putExtra("mimeType", attachIntent.getType());
    activity.startActivity(attachIntent);
  }

  public static void rotateImage(MediaItem mediaItem, Activity activity) {
    // The rotation runs on a newly started thread so the caller is not blocked.
    new ImageRotationThread(mediaItem, activity).start();
  }

  public static void showImageDetail(MediaItem mediaItem, Activity activity) {
    // The cast requires an image item. Size is shown in whole kibibytes by integer division, for
    // example 1,536,000 bytes gives "1500KB".
    ImageItem imageItem = (ImageItem) mediaItem;
    String size = imageItem.getSize() / 1024 + "KB";
    final SizedDialog dialog = new SizedDialog(activity);
    LayoutInflater inflater = LayoutInflater.from(activity);
    View contextView = inflater.inflate(R.layout.image_detail_dialog, null);
    TextView confirmText = (TextView) contextView.findViewById(R.id.detail_confirm);
    dialog.setContentView(contextView);
    ((TextView) contextView.findViewById(R.id.detail_name)).setText(imageItem.getName());
    ((TextView) contextView.findViewById(R.id.detail_size)).setText(size);
    ((TextView) contextView.findViewById(R.id.detail_path)).setText(imageItem.getPath());
    try {
      String orientation = null;
      ExifInterface exif = new ExifInterface(imageItem.getPath());
      orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
      if (TextUtils.isEmpty(orientation)) {
        ((TextView) contextView.findViewById(R.id.detail_height)).setText(String.valueOf(imageItem.getHeight()));
        ((TextView) contextView.findViewById(R.id.detail_width)).setText(String.valueOf(imageItem.getWidth()));
      } else {
        // EXIF rotations of 90 and 270 degrees swap the stored width and height so the dialog
        // shows the dimensions as displayed. Other values keep them as stored.
        switch (Integer.parseInt(orientation)) {
          case ExifInterface.ORIENTATION_ROTATE_90:
            ((TextView) contextView.findViewById(R.id.detail_height)).setText(String.valueOf(imageItem.getWidth()));
            ((TextView) contextView.findViewById(R.id.detail_width)).setText(String.valueOf(imageItem.getHeight()));
            break;
          case ExifInterface.ORIENTATION_ROTATE_180:
            ((TextView) contextView.findViewById(R.id.detail_height)).setText(String.valueOf(imageItem.getHeight()));
            ((TextView) contextView.findViewById(R.id.detail_width)).setText(String.valueOf(imageItem.getWidth()));
            break;
          case ExifInterface.ORIENTATION_ROTATE_270:
            ((TextView) contextView.findViewById(R.id.detail_height)).setText(String.valueOf(imageItem.getWidth()));
            ((TextView) contextView.findViewById(R.id.detail_width)).setText(String.valueOf(imageItem.getHeight()));
            break;
          default:
            ((TextView) contextView.findViewById(R.id.detail_height)).setText(String.valueOf(imageItem.getHeight()));
            ((TextView) contextView.findViewById(R.id.detail_width)).setText(String.valueOf(imageItem.getWidth()));
        }
      }
      long time = imageItem.getDateTaken();
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      ((TextView) contextView.findViewById(R.id.detail_time)).setText(sdf.format(time));
      String latitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
      String longtitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
      String latitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
      TextView localeTextView = (TextView) contextView.findViewById(R.id.detail_locale);
      // With no latitude tag the whole location row is hidden.
      if (TextUtils.isEmpty(latitude)) {
        ViewGroup parent = (ViewGroup) localeTextView.getParent();
        parent.setVisibility(View.GONE);
      } else {
        String longtitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
        float latitudeValue = parseGpsCoordinate(latitude);
        float longtitudeValue = parseGpsCoordinate(longtitude);
        // The geocoding thread gets signed coordinates, negated for S and W. The text view first
        // shows the reference letter with the unsigned value, for example "N40.5,E120.25", until
        // an address replaces it.
        new ShowAddressThread(activity, "S".equals(latitudeRef) ? -latitudeValue : latitudeValue, "W".equals(longtitudeRef) ? -longtitudeValue : longtitudeValue, localeTextView).start();
        localeTextView.setText(latitudeRef + latitudeValue + "," + longtitudeRef + longtitudeValue);
      }
      String aperture = exif.getAttribute(ExifInterface.TAG_APERTURE);
      if (TextUtils.isEmpty(aperture)) {
        contextView.findViewById(R.id.rl_aperture).setVisibility(View.GONE);
      } else {
        ((TextView) contextView.findViewById(R.id.detail_aperture)).setText(aperture);
      }
      String exposure = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
      if (TextUtils.isEmpty(exposure)) {
        contextView.findViewById(R.id.rl_exposure).setVisibility(View.GONE);
      } else {
        TextView exposureTextView = (TextView) contextView.findViewById(R.id.detail_exposure);
        // Scientific notation is expanded first, for example "1.0E-4" becomes "0.00010", because
        // formatExposure needs plain digits around a '.'. Strings longer than 10 characters are
        // cut to 7, for example "0.00012345678" becomes "0.00012".
        if (exposure.contains("E") || exposure.contains("e")) {
          BigDecimal decimal = new BigDecimal(exposure);
          exposure = decimal.toPlainString();
          if (exposure.length() > 10) {
            exposureTextView.setText(formatExposure(exposure.substring(0, 7)));
          } else {
            exposureTextView.setText(formatExposure(exposure));
          }
        } else {
          if (exposure.length() > 10) {
            exposureTextView.setText(formatExposure(exposure.substring(0, 7)));
          } else {
            exposureTextView.setText(formatExposure(exposure));
          }
        }
      }
      String flash = exif.getAttribute(ExifInterface.TAG_FLASH);
      if (TextUtils.isEmpty(flash)) {
        contextView.findViewById(R.id.rl_flash).setVisibility(View.GONE);
      } else {
        // Flash values 0 and 16 show as off, 1 and 9 as on, and any other value as auto.
        switch (flash) {
          case "0":
          case "16":
            ((TextView) contextView.findViewById(R.id.detail_flash)).setText(R.string.off);
            break;
          case "1":
          case "9":
            ((TextView) contextView.findViewById(R.id.detail_flash)).setText(R.string.on);
            break;
          default:
            ((TextView) contextView.findViewById(R.id.detail_flash)).setText(R.string.auto);
            break;
        }
      }
      String focus = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
      if (TextUtils.isEmpty(focus)) {
        contextView.findViewById(R.id.rl_focus).setVisibility(View.GONE);
      } else {
        TextView focusTextView = (TextView) contextView.findViewById(R.id.detail_focus);
        // Focal length is an EXIF rational, so "430/100" shows as "4.3mm".
        String[] focusArray = focus.split("/");
        focusTextView.setText((Float.valueOf(focusArray[0]) / Float.valueOf(focusArray[1])) + "mm");
      }
      String iso = exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
      if (TextUtils.isEmpty(iso)) {
        contextView.findViewById(R.id.rl_iso).setVisibility(View.GONE);
      } else {
        ((TextView) contextView.findViewById(R.id.detail_iso)).setText(iso);
      }
      String whiteBalance = exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
      if (TextUtils.isEmpty(whiteBalance)) {
        contextView.findViewById(R.id.rl_white_balance).setVisibility(View.GONE);
      } else {
        ((TextView) contextView.findViewById(R.id.detail_white_balance)).setText(whiteBalance.equals("1") ? R.string.on : R.string.off);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    confirmText.setOnClickListener(new DismissDialogListener(dialog));
    final View scrollUpIndicatorView = contextView.findViewById(R.id.scrollIndicatorUp);
    final View scrollDownIndicatorView = contextView.findViewById(R.id.scrollIndicatorDown);
    final NestedScrollView scrollView = (NestedScrollView) contextView.findViewById(R.id.content_info);
    scrollView.setOnScrollChangeListener(new ImageDetailScrollListener(scrollUpIndicatorView, scrollDownIndicatorView));
    dialog.show();
    // Posting defers the first indicator update until after the dialog's layout pass, when
    // canScrollVertically reflects the measured content.
    scrollView.post(new ScrollIndicatorRunnable(scrollView, scrollUpIndicatorView, scrollDownIndicatorView));
  }

  public static void showVideoDetail(MediaItem mediaItem, Activity activity) {
    // The cast requires a video item. Here the dialog is shown before its fields are filled.
    VideoItem videoItem = (VideoItem) mediaItem;
    final SizedDialog dialog = new SizedDialog(activity);
    LayoutInflater inflater = LayoutInflater.from(activity);
    View contextView = inflater.inflate(R.layout.video_detail_dialog, null);
    TextView confirm = (TextView) contextView.findViewById(R.id.detail_confirm);
    dialog.setContentView(contextView);
    dialog.show();
    String location = getMetadataString(videoItem);
    if (!TextUtils.isEmpty(location)) {
      String latitude = null;
      String longtitude = null;
      char[] locationArray = location.toCharArray();
      // The location is split at the first '+' or '-' after index 0, the start of the second
      // signed coordinate. For example, "+37.5090-122.2705" gives "+37.5090" and "-122.2705".
      for (int i = 0; i < locationArray.length; i++) {
        if ((locationArray[i] == '+' || locationArray[i] == '-') && i > 0) {
          latitude = location.substring(0, i);
          longtitude = location.substring(i, locationArray.length);
          break;
        }
      }
      TextView localeTextView = (TextView) contextView.findViewById(R.id.detail_locale);
      new ParseCoordinatesThread(activity, latitude, longtitude, localeTextView).start();
      localeTextView.setText(latitude + "," + longtitude);
    } else {
      contextView.findViewById(R.id.detail_locale_item).setVisibility(View.GONE);
    }
    ((TextView) contextView.findViewById(R.id.detail_name)).setText(videoItem.getName());
    TextView sizeText = (TextView) contextView.findViewById(R.id.detail_size);
    int size = videoItem.getSize();
    // Uses decimal units with two decimals, for example 2,500,000 bytes gives "2.50MB". Because
    // size is an int, the GB branch only covers sizes up to about 2.1 GB.
    String sizeStr = size < 1000 ? size + "B" : (
        size < 1000000 ? new DecimalFormat("##0.00").format(size / 1000.0f) + "KB" : (
            size < 1000000000 ? new DecimalFormat("##0.00").format(size / 1000000.0f) + "MB"
                : new DecimalFormat("##0.00").format(size / 1000000000.0f) + "GB")
    );
    sizeText.setText(sizeStr);
    ((TextView) contextView.findViewById(R.id.detail_path)).setText(videoItem.getPath());
    ((TextView) contextView.findViewById(R.id.detail_time)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(videoItem.getDateTaken()));
    TextView durationText = (TextView) contextView.findViewById(R.id.detail_duration);
    int duration = videoItem.getDuration();
    // Durations under a second show as milliseconds. For example, 45,000 ms gives "00:45", 125,000
    // ms gives "02:05" and 3,725,000 ms gives "01:02:05".
    String durationStr = duration < 1000 ? duration + "ms"
        : (
        duration < 60000 ? String.format("00:%02d", duration / 1000)
            : (
            duration < 3600000 ? String.format("%02d:%02d", duration / 60000, duration % 60000 / 1000)
                : String.format("%02d:%02d:%02d", duration / 3600000, duration % 3600000 / 60000, duration % 60000 / 1000)
        )
    );
    durationText.setText(durationStr);
    ((TextView) contextView.findViewById(R.id.detail_resolution)).setText(videoItem.getResolution());
    final View scrollUpIndicatorView = contextView.findViewById(R.id.scrollIndicatorUp);
    final View scrollDownIndicatorView = contextView.findViewById(R.id.scrollIndicatorDown);
    final NestedScrollView scrollView = (NestedScrollView) contextView.findViewById(R.id.content_info);
    scrollView.setOnScrollChangeListener(new VideoDetailScrollListener(scrollUpIndicatorView, scrollDownIndicatorView));
    // As in the image dialog, the first indicator update is posted so it runs after layout.
    scrollView.post(new ScrollIndicatorRunnable(scrollView, scrollUpIndicatorView, scrollDownIndicatorView));
    confirm.setOnClickListener(new DismissDialogListener(dialog));
  }

  /**
   * Videos take coordinates from the signed metadata string split at its second sign. Images take
   * them from EXIF rationals signed by their S or W reference. Any missing tag or parse error is
   * caught and logged, and no map opens.
   */
  public static void showLocationOnMap(MediaItem mediaItem, Activity activity) {
    try {
      String latitude = null;
      String longtitude = null;
      if (!mediaItem.isImage()) {
        String location = getMetadataString(mediaItem);
        char[] locationArray = location.toCharArray();
        for (int i = 0; i < locationArray.length; i++) {
          if ((locationArray[i] == '+' || locationArray[i] == '-') && i > 0) {
            latitude = location.substring(0, i);
            longtitude = location.substring(i, locationArray.length);
            break;
          }
        }
        double lat = Double.parseDouble(latitude);
        double lon = Double.parseDouble(longtitude);
        openMap(lat, lon, activity);
      } else {
        ExifInterface exif = new ExifInterface(mediaItem.getPath());
        double latitude2 = parseGpsCoordinate(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE)) * ("S".equals(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)) ? -1 : 1);
        double longtitude2 = parseGpsCoordinate(exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)) * ("W".equals(exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF)) ? -1 : 1);
        openMap(latitude2, longtitude2, activity);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
