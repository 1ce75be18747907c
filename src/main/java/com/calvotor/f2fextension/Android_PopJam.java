package com.calvotor.f2fextension;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * PopJam button and banner. PopJam is on only when the activity gives its layouts; this build's
 * Android_F2F gives none (-1), so no PopJam object is made and no banner type is PopJam's.
 */
public class Android_PopJam {
    private View mButton = null;

    public Android_PopJam(Activity activity, RelativeLayout layout) {
        int buttonLayout = ((Android_F2F) activity).getPopJamButtonLayout();
        if (buttonLayout != -1 && layout != null) {
            mButton = activity.getLayoutInflater().inflate(buttonLayout, layout, false);
            layout.addView(mButton);
        }
    }

    public void setVisibleButton(boolean visible) {
        if (mButton != null)
            mButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private static boolean isOn() {
        Android_F2F activity = (Android_F2F) Android_Utils.getActivity();
        return activity != null && activity.getPopJamButtonLayout() != -1;
    }

    /**
     * -2 when PopJam is off: then Android_Ads makes no PopJam object.
     */
    public static int getPosition() {
        return isOn() ? 0 : -2;
    }

    /**
     * The banner type shown as PopJam's banner, -1 for none.
     */
    public static int getTypeBannerPopJam() {
        return isOn() ? Android_BannerAds.BANNER_VIEWTYPE_POPJAM : -1;
    }

    public static boolean canShowPopJamBanner(int bannerType) {
        return isOn();
    }
}
