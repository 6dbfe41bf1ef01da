/*
 * Shows the static fragment_middle layout with no behaviour of its own. It inflates the layout
 * without attaching it to the container.
 */
package net.sourceforge.ixvenex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.camera.galaxys10.R;

public final class MiddleFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_middle, null);
    }
}
