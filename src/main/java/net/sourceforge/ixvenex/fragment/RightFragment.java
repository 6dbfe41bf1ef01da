/*
 * Shows the gallery page: a pager of media items, a bottom bar of crop, puzzle, edit, share and
 * delete buttons, a top bar with back and menu, an optional banner, and a slideshow overlay. The
 * binding class gives each clickable view a debounced listener, and every one of them calls
 * onClick, which dispatches by view id. The shared state is currentPosition and items.
 * onPageSelected and onResume keep currentPosition in step with the pager, and updateButtons
 * refreshes items from the adapter before switching the bar between image and video modes. Most
 * actions read items at currentPosition, so they need a loaded list and an index in range.
 */
package net.sourceforge.ixvenex.fragment;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.camera.galaxys10.R;
import com.lb.library.DensityUtils;
import com.lb.library.KeyboardUtil;
import com.lb.library.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import net.sourceforge.ixvenex.MainActivity;
import net.sourceforge.ixvenex.model.ImageItem;
import net.sourceforge.ixvenex.model.MediaItem;
import net.sourceforge.ixvenex.gallery.GalleryAdapter;
import net.sourceforge.ixvenex.gallery.GalleryViewHolder;
import net.sourceforge.ixvenex.dialog.GalleryMenu;
import net.sourceforge.ixvenex.helper.AdManager;
import net.sourceforge.ixvenex.helper.AppPreferences;
import net.sourceforge.ixvenex.helper.LoadMediaTask;
import net.sourceforge.ixvenex.helper.MediaUtils;
import net.sourceforge.ixvenex.helper.SdkLevel;
import net.sourceforge.ixvenex.myview.HackyViewPager;
import net.sourceforge.ixvenex.myview.SlideView;
import net.sourceforge.ixvenex.option.OptionAdapter;
import net.sourceforge.ixvenex.option.OptionPanel;

public class RightFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Set by the binding when the fragment's view is created, and set back to null by unbind, like
     * every bound view below.
     */
    @BindView(R.id.pager)
    public HackyViewPager mPager;

    @BindView(R.id.gallery_toolbar)
    public FrameLayout galleryToolbar;

    @BindView(R.id.gallery_bottombar)
    public LinearLayout galleryBottombar;

    /**
     * Overlay that plays the slideshow; clicking it ends the show through onClick.
     */
    @BindView(R.id.imagePager_SlideView)
    public SlideView slideView;
    @BindView(R.id.b_crop)
    Button b_crop;
    @BindView(R.id.b_puzzle)
    Button b_puzzle;
    @BindView(R.id.b_edit)
    Button b_edit;
    @BindView(R.id.b_share)
    Button b_share;
    @BindView(R.id.b_delete)
    Button b_delete;

    @BindView(R.id.ll_gallery_banner)
    LinearLayout ll_gallery_banner;
    @BindView(R.id.ll_banner)
    public LinearLayout ll_banner;

    /**
     * True from startSlideShow until stopSlideShow; it is only set here, for other code to read.
     */
    public boolean slideShowing = false;
    // The slideshow's filtered list, so its index can be turned back into a pager page.
    private ArrayList slideItems;

    /**
     * Created in onCreateView; updateButtons and the page handlers look up view holders through
     * it.
     */
    public GalleryAdapter pagerAdapter;

    /**
     * No multi-select exists on this page, so this stays false.
     */
    public boolean selectMode = false;

    /**
     * The item menu while it may be showing, for closeMenu.
     */
    PopupWindow menu;

    /**
     * Index of the page the pager shows, used as the index into items by the actions below.
     */
    int currentPosition;
    /**
     * Untyped list whose elements are cast to MediaItem on each read; updateButtons reassigns it
     * from the adapter's list.
     */
    ArrayList items;
    /**
     * Host activity, cast from getContext in onCreateView.
     */
    MainActivity activity;

    /**
     * Switches the bottom bar between image and video modes for the item at currentPosition, and
     * points the current page's option panel at the same mode.
     */
    public final void updateButtons() {
        boolean isImage = false;
        // Takes the list from the adapter again so that later reads of items match what the pager
        // shows.
        items = pagerAdapter.getItems();
        // With nothing loaded, the buttons keep their previous state.
        if (items.isEmpty())
            return;
        MediaItem item = (MediaItem) items.get(currentPosition);

        // Images get the edit icon and label, crop and puzzle are shown, and edit is hidden for
        // locked images. The cast assumes image items are ImageItem.
        if (item.isImage() || pagerAdapter == null) {
            final boolean locked = ((ImageItem) item).isLocked();
            MediaUtils.setButtonIcon(0, activity, b_edit, R.drawable.ic_edit_black_24dp, true);
            b_edit.setText(R.string.edit);
            b_crop.setVisibility(View.VISIBLE);
            b_puzzle.setVisibility(View.VISIBLE);
            b_edit.setVisibility(locked ? View.GONE : View.VISIBLE);
            isImage = true;
        } else {
            MediaUtils.setButtonIcon(0, activity, b_edit, R.drawable.ic_trim_black_24dp, true);
            b_edit.setText(R.string.trim);
            b_crop.setVisibility(View.GONE);
            b_puzzle.setVisibility(View.GONE);
            // Videos get the trim icon and label with crop and puzzle hidden; trim is offered only
            // on KitKat or later.
            if (SdkLevel.isKitKatOrLater) {
                b_edit.setVisibility(View.VISIBLE);
            } else {
                b_edit.setVisibility(View.GONE);
            }

        }

        // The option panel is updated only when the current page has a view holder; the null check
        // skips pages that have none.
        GalleryViewHolder viewHolder = ((GalleryViewHolder) pagerAdapter.getViewHolder(currentPosition));
        if (viewHolder != null) {
            OptionPanel optionPanel = viewHolder.pageView.getOptionPanel();
            OptionAdapter adapter = optionPanel.getAdapter();
            adapter.setImageMode(isImage);
            // A new listener is attached each time, so the panel's callbacks always carry the mode
            // just chosen.
            optionPanel.setListener(new CameraOptionsListener(this, isImage));
        }
    }

    /**
     * Records the new page, resets the pages on either side of it, and then refreshes the buttons
     * for the new item.
     */
    @Override
    public final void onPageSelected(int pos) {
        currentPosition = pos;
        // Clamped at zero, so on the first page the page itself is reset in place of a missing
        // previous one.
        int prev = currentPosition - 1;
        if (prev < 0)
            prev = 0;
        GalleryViewHolder viewHolder = (GalleryViewHolder) pagerAdapter.getViewHolder(prev);
        if (viewHolder != null)
            viewHolder.pageView.reset();

        // For example, selecting page 3 of a 10-item list resets pages 2 and 4.
        int next = currentPosition + 1;
        if (next > (items.size()))
            next = items.size();
        viewHolder = (GalleryViewHolder) pagerAdapter.getViewHolder(next);
        if (viewHolder != null)
            viewHolder.pageView.reset();
        updateButtons();
    }

    /**
     * The flip runs on its own thread. horizontal is passed through to it.
     */
    public final void flipCurrent(boolean horizontal) {
        (new ImageSaveThread(this, horizontal)).start();
    }

    /**
     * Dismisses the last popup that onClick opened, if there is one.
     */
    public final void closeMenu() {
        if (menu != null)
            menu.dismiss();
    }

    public final void exitSelectMode() {
        selectMode = false;
    }

    /**
     * Jumps without animation straight to the first page.
     */
    public final void showFirstPage() {
        this.mPager.setCurrentItem(0, false);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Rotates the file of the current item through MediaUtils.
     */
    public final void rotateCurrent() {
        MediaItem mediaItem = (MediaItem) this.items.get(this.currentPosition);
        this.pagerAdapter.getImageView(this.currentPosition);
        MediaUtils.rotateImage(mediaItem, this.activity);

    }

    /**
     * Plays a slideshow of the items whose files still exist on disk, starting near the current
     * page.
     */
    public final void startSlideShow() {
        ArrayList<MediaItem> newItems = new ArrayList();

        // Items whose files were removed outside the app are left out, so the slideshow skips
        // them.
        for (Object item : this.items) {
            if ((new File(((MediaItem) item).getPath())).exists()) {
                newItems.add((MediaItem) item);
            }
        }
        // If no file exists, nothing starts and slideShowing stays false.
        if (!newItems.isEmpty()) {
            int pos = this.currentPosition;
            // The pager index is clamped to the filtered list. For example, currentPosition 5 with
            // only 3 existing files starts at index 2.
            if (pos > (newItems.size() - 1)) {
                pos = newItems.size() - 1;
            }
            this.slideShowing = true;
            // Kept so that stopSlideShow can map the slide index back to a pager page.
            this.slideItems = newItems;
            this.slideView.setItems(newItems, pos);
            this.slideView.setVisibility(View.VISIBLE);
            this.slideView.startSlide();
        }
    }

    /**
     * Moves the pager to the item the slide view shows without animation, then hides the slide
     * view.
     */
    public final void stopSlideShow() {
        this.slideShowing = false;
        // Maps through slideItems because the filtered list can be shorter. With items [A, B, C]
        // and B missing, slide index 1 is C, which is pager page 2.
        int pos = this.items.indexOf(this.slideItems.get(this.slideView.getCurrentIndex()));
        this.mPager.setCurrentItem(pos, false);
        this.slideView.hide();
    }

    /**
     * Opens a rename dialog for the current item, first dealing with a lock screen that is still
     * showing.
     */
    public final void showRenameDialog() {
        KeyguardManager keyguard = (KeyguardManager) this.activity.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguard.inKeyguardRestrictedInputMode()) {
            // With a secure lock screen, a settings screen is launched instead and no dialog
            // opens; two device brands get their own screen.
            if (keyguard.isKeyguardSecure()) {
                if (Build.BRAND.toLowerCase().contains("xiaomi")) {
                    Intent intent = new Intent("/");
                    intent.setComponent(new ComponentName("com.android.settings",
                            "com.android.settings.DevelopmentSettings"));
                    activity.startActivityForResult(intent, 0);
                    return;
                } else if (Build.BRAND.toLowerCase().contains("lge")) {
                    Intent intent = new Intent("/");
                    intent.setComponent(new ComponentName("com.android.settings",
                            "com.android.settings.lockscreen.ChooseLockGeneric"));
                    activity.startActivityForResult(intent, 0);
                    return;
                }

                Intent intent = new Intent("/");
                intent.setComponent(new ComponentName("com.android.settings",
                        "com.android.settings.ChooseLockGeneric"));
                activity.startActivityForResult(intent, 0);
                return;
            } else {

                // An insecure lock screen is dismissed with a window flag so that the dialog can
                // appear.
                this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }
        }

        View vlayout = LayoutInflater.from(this.activity).inflate(R.layout.dialog_rename_new, null);
        EditText edittext = (EditText) vlayout.findViewById(R.id.rename_dialog_edit);
        // The soft keyboard is requested at once so that the name can be typed without tapping the
        // field.
        KeyboardUtil.showSoftInput(edittext, this.activity);
        final MediaItem current_Media = (MediaItem) items.get(currentPosition);
        edittext.setText(current_Media.getName());
        // The whole current name is selected when the field gets focus, so typing replaces it.
        edittext.setSelectAllOnFocus(true);
        // The positive button has a null listener here and gets its real one after show, because
        // builder buttons dismiss the dialog on any click.
        final AlertDialog dialog =
                (new AlertDialog.Builder(this.activity)).setTitle(R.string.main_rename).setView(vlayout).setPositiveButton(R.string.txt_sure, null)
                        .setNegativeButton(R.string.cancel, null).show();
        Button rfd = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        // RenameClickListener gets the dialog, so it decides when to close it, for example after a
        // valid name.
        rfd.setOnClickListener(new RenameClickListener(this, edittext, current_Media, dialog));
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Moves the dialog up by a fifth of the screen height, for example by 384 px on a 1920 px
        // tall screen.
        params.y = -ScreenUtils.getScreenHeight(this.activity) / 5;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * One handler for all bound views, dispatched by view id. It reads the current item before the
     * switch, null while no items are loaded, which back and hide-banner clicks do not need.
     */
    @Override
    @OnClick()
    public void onClick(View view) {
        int id = view.getId();
        MediaItem current_Media = items == null || items.isEmpty() ? null : (MediaItem) items.get(currentPosition);
        switch (id) {
            case R.id.b_crop:
                // Crop and puzzle go through AdManager.showInterstitialRandomly as runnables
                // holding the current item, and edit does the same with a different first
                // argument.
                AdManager.showInterstitialRandomly(4, activity, new OpenCropRunnable(this, current_Media));

                break;
            case R.id.b_puzzle:
                AdManager.showInterstitialRandomly(4, activity, new OpenPuzzleRunnable(this, current_Media));
                break;
            case R.id.b_edit:
                AdManager.showInterstitialRandomly(2, activity, new OpenMediaRunnable(this, current_Media));

                break;
            // Sharing hands the current item to MediaUtils at once, with no ad step.
            case R.id.b_share:
                MediaUtils.shareMedia(current_Media, activity);
                break;
            // The item is taken here, before the dialog, so DeleteConfirmListener deletes what was
            // shown even if the page changes meanwhile; the text depends on image or video.
            case R.id.b_delete: {
                final MediaItem target = (MediaItem) this.items.get(this.currentPosition);
                AlertDialog confirmDialog =
                        (new AlertDialog.Builder(this.activity)).setTitle(R.string.delete)
                                .setMessage(target.isImage() ? R.string.do_you_want_to_delete
                                        : R.string.do_you_want_to_delete_video)
                                .setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DeleteConfirmListener(this, target)).show();
                MediaUtils.setDialogMessageColor(confirmDialog, this.activity);

            }
            break;
            case R.id.ic_back:
                activity.onBackPressed();
                break;
            case R.id.ic_menu: {
                // The returned popup is kept in menu so that closeMenu can dismiss it.
                menu = new GalleryMenu(current_Media, activity, this).showAt(view);
                break;
            }
            case R.id.imagePager_SlideView:
                this.stopSlideShow();
                break;
            // Hides the banner now and stores false, so onCreateView skips the banner ad on later
            // visits.
            case R.id.ig_hiden_banner:
                ll_banner.setVisibility(View.GONE);
                AppPreferences.getInstance().setBannerInit(false);
                break;

        }
    }

    /**
     * Inflates and binds the layout, sizes the bottom bar, wires the pager, and starts loading
     * media when storage may be read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_right, null);
        ButterKnife.bind(this, rootView);
        this.activity = ((MainActivity) getContext());
        // With an on-screen navigation bar, the bottom bar grows by its height and pads its
        // content above it. For example, 150 + 126 gives 276 px with 126 px of bottom padding.
        if (MediaUtils.hasNavigationBar(activity)) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) galleryBottombar.getLayoutParams();
            params.height =
                    (int) this.activity.getResources().getDimension(R.dimen.bar_height)
                            + MediaUtils.getNavigationBarHeight(activity);
            galleryBottombar.setLayoutParams(params);
            galleryBottombar.setPadding(0, 0, 0, MediaUtils.getNavigationBarHeight(activity));
        }
        // The adapter receives the current items value, and this fragment is passed so that it can
        // call back into it.
        pagerAdapter = new GalleryAdapter(activity, this, mPager, items);
        mPager.setPageMargin(DensityUtils.dpToPx(getContext(), 10));
        mPager.setAdapter(pagerAdapter);
        // Clearing first keeps a recreated view from registering this fragment twice as a page
        // listener.
        mPager.clearOnPageChangeListeners();
        mPager.addOnPageChangeListener(this);
        currentPosition = mPager.getCurrentItem();
        // Media is loaded only below Marshmallow or once read permission has been granted;
        // otherwise this path loads nothing.
        if (!SdkLevel.isMarshmallowOrLater || this.activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            LoadMediaTask task = new LoadMediaTask(this);
            task.executeOnExecutor(Executors.newCachedThreadPool(), this.activity);
        }
        MediaUtils.setDefaultSaveDir();
        // The banner is requested only while the preference cleared by hide-banner is still true.
        if (AppPreferences.getInstance().isBannerInit()) {
            AdManager.showBannerAd(ll_gallery_banner, new RightAdListener(this));
        }

        // The edit button's icon is left out here, because updateButtons sets it for each item.
        MediaUtils.setButtonIcon(0, activity, b_crop, R.drawable.ic_crop_black_24dp, true);
        MediaUtils.setButtonIcon(0, activity, b_puzzle, R.drawable.ic_puzzle_black_24dp, true);
        MediaUtils.setButtonIcon(0, activity, b_share, R.drawable.ic_share_black_24dp, true);
        MediaUtils.setButtonIcon(0, activity, b_delete, R.drawable.ic_delete_black_24dp, true);

        return rootView;
    }

    /**
     * Re-reads the pager's page, which may have changed while the fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        currentPosition = mPager.getCurrentItem();

    }

}
