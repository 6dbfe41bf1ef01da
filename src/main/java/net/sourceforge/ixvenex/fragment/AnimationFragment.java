/*
 * Hosts the swipe-driven transition shown in the three_d_ani container of MainActivity. Up and
 * down swipes on the activity's view pager replace this fragment with a fresh one. The current and
 * the new fragment both carry the same direction argument, so the exit and enter animations match.
 * A static flag shared by all instances records that a swipe replacement happened, so the
 * replacement paints its root view white when it resumes.
 */
package net.sourceforge.ixvenex.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import butterknife.ButterKnife;

import com.camera.galaxys10.R;

import net.sourceforge.ixvenex.MainActivity;

public final class AnimationFragment extends Fragment {

    /**
     * Static, so it is shared across instances: newInstance clears it and the switch methods set
     * it afterwards.
     */
    private static boolean hasSwitched;
    private View rootView;
    private MainActivity activity;

    public static AnimationFragment newInstance(int direction){
        hasSwitched = false;
        AnimationFragment fragment = new AnimationFragment();
        fragment.setArguments(new Bundle());
        fragment.getArguments().putInt("direction", direction);
        return fragment;
    }

    final void switchToDirectionOne(){
        // Rewriting this fragment's own argument first makes its exit animation in
        // onCreateAnimation use the same direction as the incoming fragment.
        getArguments().putInt("direction", 1);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.three_d_ani, AnimationFragment.newInstance(1), "OLD");
        ft.commit();
        // FragmentTransaction.commit only schedules the replace, so the flag set here is normally
        // true by the time the new fragment's onResume runs.
        hasSwitched = true;
    }

    final void switchToDirectionTwo(){
        getArguments().putInt("direction", 2);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.three_d_ani, AnimationFragment.newInstance(2), "OLD");
        ft.commit();
        hasSwitched = true;
    }

    @Override
    public final Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        Animation anim = null;
        // Only directions 1 and 2 produce an animation; any other value returns null.
        switch(getArguments().getInt("direction")) {
            case 1:
                anim = com.b.a.a.a.a(1, enter);
                break;

            case 2:
                anim = com.b.a.a.a.a(2, enter);
                break;

            default:
                break;

        }

        return anim;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.content_anim, container, false);
        ButterKnife.bind(this, rootView);
        // The host context must be MainActivity, or this cast throws.
        activity = (MainActivity) getContext();

        // Each newly created view re-registers both swipe listeners, so the most recent fragment
        // receives the swipes.
        activity.viewPager.setSwipeUpListener(new DirectionOneListener(this));

        activity.viewPager.setSwipeDownListener(new DirectionTwoListener(this));

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();

        if(hasSwitched){
            rootView.setBackgroundColor(Color.WHITE);
        }
    }
}
