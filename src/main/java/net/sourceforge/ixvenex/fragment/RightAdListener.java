/*
 * Extends b_2 to record in AppPreferences that an ad has been shown whenever c() is called.
 */
package net.sourceforge.ixvenex.fragment;

import com.pelsatix.a.b.b_2;

import net.sourceforge.ixvenex.helper.AppPreferences;

final class RightAdListener extends b_2 {
    final RightFragment fragment;

    RightAdListener(RightFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void c() {
        // The parent's handling runs before the flag is recorded.
        super.c();
        AppPreferences.getInstance().setAdShown(true);
    }
}
