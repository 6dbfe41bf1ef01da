/*
 * Callback that receives a selected view together with its position.
 */
package net.sourceforge.ixvenex.myview;

import android.view.View;

public interface OnViewSelectedListener {
    void onViewSelected(View v, int position);
}
