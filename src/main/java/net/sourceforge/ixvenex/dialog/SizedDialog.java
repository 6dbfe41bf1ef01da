/*
 * Dialog with a custom style. On each show, it sets its window width to a fraction of the screen
 * width, chosen by screen size class. It caps the height at the same fraction of screen height
 * only when the content's natural height would exceed it.
 */
package net.sourceforge.ixvenex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;

import com.camera.galaxys10.R;
import com.lb.library.ScreenUtils;

public final class SizedDialog extends Dialog {
    private Context context;

    public SizedDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
    }

    @Override
    public final void show() {
        boolean isLargeScreen = (this.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
        // The fraction is 0.75 on xlarge screens, 6/7 on large ones and 8/9 otherwise. For
        // example, an xlarge screen 1600 px wide gives a 1200 px wide dialog.
        double d = isLargeScreen ? 0.75d :
                (this.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ?
                        0.8571428571428571d : 0.8888888888888888d;
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = (int) (d * ((double) ScreenUtils.getScreenWidth(this.context)));
        // Both specs are UNSPECIFIED, so the decor view reports its natural content height,
        // unconstrained by the screen.
        int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int makeMeasureSpec2 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        View decorView = getWindow().getDecorView();
        decorView.measure(makeMeasureSpec, makeMeasureSpec2);
        // Height is left unchanged unless that natural height exceeds the fraction of screen
        // height. For example, with 0.75 and a 2000 px tall screen, content taller than 1500 px is
        // capped at 1500.
        if (decorView.getMeasuredHeight() > ((int) (((double) ScreenUtils.getScreenHeight(this.context)) * d))) {
            attributes.height = (int) (d * ((double) ScreenUtils.getScreenHeight(this.context)));
        }
        getWindow().setAttributes(attributes);
        super.show();
    }
}
