package com.calvotor.f2fextension;

import android.widget.RelativeLayout;

/**
 * PopJam's screen. PopJam is off in this build (Android_F2F gives no PopJam main layout), so the
 * screen is never opened: it is not shown and has no layout for banners to anchor to.
 */
public class Android_PopJam_Activity {
    public static boolean isPopJamViewFullyVisible() {
        return false;
    }

    public static boolean isPopJamInShown() {
        return false;
    }

    public static RelativeLayout getPopJamMainlayout() {
        return null;
    }
}
