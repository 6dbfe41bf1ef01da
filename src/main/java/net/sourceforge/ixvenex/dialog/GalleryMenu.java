/*
 * Builds and shows a popup action menu for one gallery MediaItem shown in a RightFragment. Each
 * showAt call inflates a fresh menu view. Each entry is hidden or wired depending on whether the
 * item is a photo, can rotate or has location data. The popup is then placed just below the anchor
 * view. Tapping any wired entry first dismisses the popup, then routes by view id to the fragment
 * or to MediaUtils.
 */
package net.sourceforge.ixvenex.dialog;

import android.media.ExifInterface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.camera.galaxys10.R;
import com.lb.library.DensityUtils;

import java.io.IOException;

import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.model.ImageItem;
import net.sourceforge.ixvenex.model.MediaItem;
import net.sourceforge.ixvenex.fragment.RightFragment;
import net.sourceforge.ixvenex.helper.MediaUtils;
import net.sourceforge.ixvenex.helper.SdkLevel;

public final class GalleryMenu implements View.OnClickListener {
    private MainActivity activity;
    private RightFragment fragment;
    private MediaItem item;
    private PopupWindow popupWindow;

    public GalleryMenu(MediaItem item, MainActivity activity, RightFragment fragment) {
        this.item = item;
        this.activity = activity;
        this.fragment = fragment;
        // The popup is set up once here and reused by every showAt call. It is focusable and
        // outside-touchable and has a background drawable, so touches outside it dismiss it.
        this.popupWindow = new PopupWindow(this.activity);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this.activity, R.drawable.fillet));
        this.popupWindow.setOutsideTouchable(true);
        // The fixed width from a dimension resource is read back in showAt to compute the x
        // position; height wraps the content.
        this.popupWindow.setWidth((int) this.activity.getResources().getDimension(R.dimen.gallery_menu_width));
        this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setAnimationStyle(R.style.GalleryMenuAnimStyle);
        // setElevation exists only from Lollipop on, so older releases skip it.
        if (SdkLevel.isLollipopOrLater) {
            this.popupWindow.setElevation(20.0f);
        }
    }

    private View createMenuView() {
        // Film strip, rename and info entries are always wired. Rotate, both flips and set-as are
        // shown only for photos, and rotate also requires canRotate.
        boolean isPhoto = this.item.isPhoto();
        View inflate = LayoutInflater.from(this.activity).inflate(R.layout.gallery_menu, null);
        inflate.findViewById(R.id.menu_film_strip).setOnClickListener(this);
        View findViewById = inflate.findViewById(R.id.menu_rotate);
        if (isPhoto) {
            if (((ImageItem) this.item).canRotate()) {
                findViewById.setOnClickListener(this);
            } else {
                findViewById.setVisibility(View.GONE);
            }
        } else {
            findViewById.setVisibility(View.GONE);
        }
        findViewById = inflate.findViewById(R.id.horizontal_turnover);
        View findViewById2 = inflate.findViewById(R.id.vertical_turnover);
        if (isPhoto) {
            findViewById.setOnClickListener(this);
            findViewById2.setOnClickListener(this);
        } else {
            findViewById.setVisibility(View.GONE);
            findViewById2.setVisibility(View.GONE);
        }
        inflate.findViewById(R.id.menu_rename).setOnClickListener(this);
        findViewById = inflate.findViewById(R.id.menu_set_as);
        if (isPhoto) {
            findViewById.setOnClickListener(this);
        } else {
            findViewById.setVisibility(View.GONE);
        }
        TextView textView = (TextView) inflate.findViewById(R.id.menu_info);
        textView.setText(this.item.isPhoto() ? R.string.photo_info : R.string.video_info);
        textView.setOnClickListener(this);
        findViewById = inflate.findViewById(R.id.menu_show_on_map);
        // The map entry stays only when location data exists. Photos need non-empty GPSLatitude
        // and GPSLongitude EXIF tags; videos need a non-empty string from
        // MediaUtils.getMetadataString.
        try {
            if (this.item.isPhoto()) {
                ExifInterface exifInterface = new ExifInterface(this.item.getPath());
                String attribute = exifInterface.getAttribute("GPSLatitude");
                String attribute2 = exifInterface.getAttribute("GPSLongitude");
                if (TextUtils.isEmpty(attribute) || TextUtils.isEmpty(attribute2)) {
                    findViewById.setVisibility(View.GONE);
                } else {
                    findViewById.setOnClickListener(this);
                }
            } else {
                String metadataString = MediaUtils.getMetadataString(this.item);
                if (TextUtils.isEmpty(metadataString)) {
                    findViewById.setVisibility(View.GONE);
                } else {
                    findViewById.setOnClickListener(this);
                }
            }
        } catch (IOException e) {
            // If reading throws IOException, the map entry is hidden and the menu is still
            // returned.
            e.printStackTrace();
            findViewById.setVisibility(View.GONE);
        }
        return inflate;
    }

    /**
     * Returns the same PopupWindow instance on every call, with new content each time.
     */
    public final PopupWindow showAt(View view) {
        View createMenuView = createMenuView();
        this.popupWindow.setContentView(createMenuView);
        // Uses the fixed width from the constructor, because the new content view has not been
        // measured yet.
        int width2 = this.popupWindow.getWidth();
        int[] iArr = new int[2];
        view.getLocationOnScreen(iArr);
        int margin = DensityUtils.dpToPx(this.activity, 8.0f);
        // Puts the popup's right edge 8 dp left of the anchor's right edge. For example, an anchor
        // at x 500 that is 200 px wide, a 300 px popup and a 16 px margin give 500 + 200 - 300 -
        // 16 = 384.
        iArr[0] = iArr[0] + view.getWidth() - width2 - margin;
        // y is the anchor's bottom edge in screen coordinates, so the popup opens just below the
        // anchor.
        iArr[1] = iArr[1] + view.getHeight();
        // TOP and LEFT gravity make the offsets absolute screen coordinates measured from the
        // top-left corner.
        this.popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, iArr[0], iArr[1]);
        return this.popupWindow;
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        // Dismissal happens before dispatch for every id, including ids not listed below.
        this.popupWindow.dismiss();
        switch (id) {
            // Horizontal flip passes true to flipCurrent; the vertical case passes false.
            case R.id.horizontal_turnover:
                this.fragment.flipCurrent(true);
                return;
            case R.id.menu_film_strip:
                this.fragment.startSlideShow();
                return;
            case R.id.menu_info:
                if (this.item.isPhoto()) {
                    MediaUtils.showImageDetail(this.item, this.activity);
                    return;
                } else {
                    MediaUtils.showVideoDetail(this.item, this.activity);
                    return;
                }
            case R.id.menu_rename:
                this.fragment.showRenameDialog();
                return;
            case R.id.menu_rotate:
                this.fragment.rotateCurrent();
                return;
            case R.id.menu_set_as:
                MediaUtils.attachMedia(this.item, this.activity);
                return;
            case R.id.menu_show_on_map:
                MediaUtils.showLocationOnMap(this.item, this.activity);
                return;
            case R.id.vertical_turnover:
                this.fragment.flipCurrent(false);
                return;
            default:
        }
    }
}
