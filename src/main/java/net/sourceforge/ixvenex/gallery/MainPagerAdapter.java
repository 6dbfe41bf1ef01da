/*
 * Fragment pager adapter that returns fragments from the list it is given, with a fixed count of
 * three pages.
 */
package net.sourceforge.ixvenex.gallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public final class MainPagerAdapter extends FragmentPagerAdapter {
    private List fragments;

    public MainPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.fragments = list;
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment)this.fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count does not depend on the list, so the list needs at least three fragments or
        // getItem throws for the missing positions.
        return 3;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This only delegates to FragmentPagerAdapter, which keeps its default handling of
        // destroyed fragments.
        super.destroyItem(container, position, object);
    }
}
