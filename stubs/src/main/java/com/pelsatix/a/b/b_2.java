// Stand-in for the outside ad library's second callback type: c() is its ad-shown hook, which the
// ad stand-in (helper.AdManager) never calls, since no ad is ever loaded.
package com.pelsatix.a.b;

import com.pelsatix.ad.listener.AdListener;

public class b_2 extends AdListener {

    /**
     * Told when an ad has been loaded and shown.
     */
    public void c() {
    }
}
