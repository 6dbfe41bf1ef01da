/*
 * Connects RightFragment to its inflated layout. The constructor looks up each required view by
 * id, stores it in the fragment's fields, and gives every clickable view its own debounced
 * listener that forwards to the fragment's onClick. unbind clears those fields and listeners and
 * may run once per binding; a second call finds target null and throws. A lookup fails when a
 * required id is missing from the layout, and the description string names the field or method in
 * the error.
 */
package net.sourceforge.ixvenex.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.camera.galaxys10.R;

import net.sourceforge.ixvenex.myview.HackyViewPager;
import net.sourceforge.ixvenex.myview.SlideView;

public class RightFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks the binding as already released.
   */
  private RightFragment target;

  /**
   * Each clickable view is kept here only so that unbind can remove its listener.
   */
  private View slideViewView;

  private View cropView;

  private View puzzleView;

  private View editView;

  private View shareView;

  private View deleteView;

  private View hideBannerView;

  private View menuView;

  private View backView;

  public RightFragment_ViewBinding(final RightFragment target, View source) {
    this.target = target;

    View view;
    // Views that only need a field use findRequiredViewAsType, which looks up and casts in one
    // step.
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", HackyViewPager.class);
    target.galleryToolbar = Utils.findRequiredViewAsType(source, R.id.gallery_toolbar, "field 'galleryToolbar'", FrameLayout.class);
    target.galleryBottombar = Utils.findRequiredViewAsType(source, R.id.gallery_bottombar, "field 'galleryBottombar'", LinearLayout.class);
    // Views that are both fields and click targets are looked up once, cast with castView, kept,
    // and given their own listener.
    view = Utils.findRequiredView(source, R.id.imagePager_SlideView, "field 'slideView' and method 'onClick'");
    target.slideView = Utils.castView(view, R.id.imagePager_SlideView, "field 'slideView'", SlideView.class);
    slideViewView = view;
    view.setOnClickListener(new SlideViewClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.b_crop, "field 'b_crop' and method 'onClick'");
    target.b_crop = Utils.castView(view, R.id.b_crop, "field 'b_crop'", Button.class);
    cropView = view;
    view.setOnClickListener(new CropClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.b_puzzle, "field 'b_puzzle' and method 'onClick'");
    target.b_puzzle = Utils.castView(view, R.id.b_puzzle, "field 'b_puzzle'", Button.class);
    puzzleView = view;
    view.setOnClickListener(new PuzzleClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.b_edit, "field 'b_edit' and method 'onClick'");
    target.b_edit = Utils.castView(view, R.id.b_edit, "field 'b_edit'", Button.class);
    editView = view;
    view.setOnClickListener(new EditClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.b_share, "field 'b_share' and method 'onClick'");
    target.b_share = Utils.castView(view, R.id.b_share, "field 'b_share'", Button.class);
    shareView = view;
    view.setOnClickListener(new ShareClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.b_delete, "field 'b_delete' and method 'onClick'");
    target.b_delete = Utils.castView(view, R.id.b_delete, "field 'b_delete'", Button.class);
    deleteView = view;
    view.setOnClickListener(new DeleteClickListener(this, target));
    target.ll_gallery_banner = Utils.findRequiredViewAsType(source, R.id.ll_gallery_banner, "field 'll_gallery_banner'", LinearLayout.class);
    target.ll_banner = Utils.findRequiredViewAsType(source, R.id.ll_banner, "field 'll_banner'", LinearLayout.class);
    // The hide-banner, menu and back views have no field in the fragment; they serve only as click
    // targets.
    view = Utils.findRequiredView(source, R.id.ig_hiden_banner, "method 'onClick'");
    hideBannerView = view;
    view.setOnClickListener(new HideBannerClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.ic_menu, "method 'onClick'");
    menuView = view;
    view.setOnClickListener(new MenuClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.ic_back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new BackClickListener(this, target));
  }

  @Override
  public final void unbind() {
    RightFragment target = this.target;
    // Stops a second unbind, which would otherwise act on views already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the views are released, so a failure after this point still counts the
    // binding as released.
    this.target = null;

    target.mPager = null;
    target.galleryToolbar = null;
    target.galleryBottombar = null;
    target.slideView = null;
    target.b_crop = null;
    target.b_puzzle = null;
    target.b_edit = null;
    target.b_share = null;
    target.b_delete = null;
    target.ll_gallery_banner = null;
    target.ll_banner = null;

    // Removing the listeners keeps later clicks from reaching a fragment whose view fields are now
    // null.
    slideViewView.setOnClickListener(null);
    slideViewView = null;
    cropView.setOnClickListener(null);
    cropView = null;
    puzzleView.setOnClickListener(null);
    puzzleView = null;
    editView.setOnClickListener(null);
    editView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    hideBannerView.setOnClickListener(null);
    hideBannerView = null;
    menuView.setOnClickListener(null);
    menuView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
