/*
 * Base banner-ad controller that shows an inflated banner layout in a PopupWindow placed over the
 * activity's main layout, or over the PopJam layout when that view is fully visible. init must run
 * first, because it stores the layout, creates the popup when popup mode is on, and builds the
 * handler and refresh runnable that later calls use. showBannerPopUp reads placement data for a
 * banner type through JNI and checks it, then hands it to the UI thread, which sizes, fills and
 * shows the window and reports the show state back through JNI. A show counter and a pause flag
 * decide whether the ten-second refresh timer runs, and many hooks here are empty or return fixed
 * defaults.
 */
package com.calvotor.f2fextension;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.calvotor.RESULT;
import com.calvotor.f2fextension.utils.F2F_Func;

import java.util.HashMap;
import java.util.Map;

public class Android_BannerAds {
    protected String TAG = "SSEGA F2F_Android_BannerAds";

    /**
     * Holds one of the STATE_BANNER_* values; it becomes STATE_BANNER_SHOW once the popup is
     * shown, and getState returns it.
     */
    protected int current_state_banner = 0;
    protected RelativeLayout mainLayout = null;
    protected ViewGroup layoutBanner = null;

    /**
     * Both the handler and the runnable are created in init; postRefresh and stopRefresh
     * dereference them, so those calls need init to have run.
     */
    protected Handler mHandlerBanner = null;
    protected Runnable mRunnableRefresh = null;
    protected boolean isBannerPause = false;
    protected int mCurrentIdxBanerShow = -1;

    protected int mCurrentBannerType = -1;
    protected int mCurrentBannerSizeType = 0;
    /**
     * Number of show calls minus hide calls, clamped at zero; pause stops and resume restarts the
     * refresh timer only while this is positive.
     */
    protected int mCurrentBannerShowCount = 0;
    /**
     * True while a refresh is queued on the handler, so postRefresh never queues a second copy; it
     * is cleared when the runnable runs or when refresh is stopped.
     */
    protected boolean hasCallback = false;

    public static final int BANNER_STATE_INIT_FAILED = -1;
    public static final int BANNER_STATE_INIT_SUCCEED = 0;
    public static final int BANNER_STATE_FAILED = 1;
    public static final int BANNER_STATE_LOADED = 2;
    public static final int BANNER_STATE_CLICK = 3;
    public static final int BANNER_STATE_SHOW = 4;
    public static final int BANNER_STATE_HIDE = 5;

    public static final int MAX_ADS_CACHE = 2;
    /**
     * Refresh delay in milliseconds: 10 * 1000 = 10000 ms, so a queued refresh fires ten seconds
     * after postRefresh.
     */
    public static final long TIME_REFRESH = 10 * 1000;
    public static final long TIME_MIN_CACHE = 3 * 1000;

    public static final int STATE_BANNER_UNKNOW = 0;
    public static final int STATE_BANNER_SHOW = 1;
    public static final int STATE_BANNER_HIDDEN = 2;
    public static final int BANNER_VIEWTYPE_320X50 = 0;
    public static final int BANNER_VIEWTYPE_300X250 = 1;
    public static final int BANNER_VIEWTYPE_POPJAM = 2;
    public static final int BANNER_VIEWTYPE_COUNT = 3;

    //Pop Up Window
    PopupWindow bannerWindow;

    /**
     * Slots of the int array from F2FAndroidJNI.getBannerInfo: slot 0 is the size type used to
     * look up the ad ID, slots 1 and 2 are the showAtLocation offset, 3 and 4 are width and height
     * in dp, 5 is scale and 6 is gravity, so the array needs at least seven entries.
     */
    final int IDX_TYPE = 0;
    final int IDX_POS_X = 1;
    final int IDX_POS_Y = 2;
    final int IDX_SIZE_W = 3;
    final int IDX_SIZE_H = 4;
    final int IDX_SCALE = 5;
    final int IDX_GRAVITY = 6;

    public boolean init(RelativeLayout mainLayout) {
        // main layout
        this.mainLayout = mainLayout;

        // PopUP Window
        if(Android_Utils.USE_POPUP_WINDOW) {
            // Without popup mode bannerWindow stays null, and both popup methods then return
            // S_NULL_POINTER.
            bannerWindow = new PopupWindow(Android_Utils.getActivity());
        }

        // callback
        mHandlerBanner = new Handler();
        mRunnableRefresh = new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before the pause check, so a later postRefresh can queue
                // again even when this run exits early.
                hasCallback = false;
                // While paused no refresh happens; onResume posts a new one if banners are still
                // counted as shown.
                if (isBannerPause) {
                    return;
                }
                onRefreshCurrentBanner();
            }
        };
        // report banner
        F2FAndroidJNI.callbackBannerState(BANNER_STATE_INIT_FAILED, 0, 0);
        return true;
    }

    /**
     * Picks the parent used for inflating and anchoring the banner: the PopJam layout while that
     * view is fully visible, otherwise the layout given to init.
     */
    public RelativeLayout getTopMainLayout() {
        if(Android_PopJam_Activity.isPopJamViewFullyVisible() == true){
            return Android_PopJam_Activity.getPopJamMainlayout();
        }

        return mainLayout;
    }

    /**
     * Repeated calls inside the ten-second window schedule only one run, because of the
     * hasCallback guard.
     */
    protected void postRefresh() {
        if (hasCallback == false) {
            hasCallback = true;
            mHandlerBanner.postDelayed(mRunnableRefresh, TIME_REFRESH);
        }
    }

    protected void stopRefresh() {
        hasCallback = false;
        mHandlerBanner.removeCallbacks(mRunnableRefresh);
    }

    /**
     * Without forcePause, the pause is refused and false is returned while a PopJam banner type is
     * set (index 0 or more) and the PopJam activity is shown. Otherwise true is returned only on
     * the change from running to paused; a second call returns false.
     */
    public boolean onPause(boolean forcePause) {

        boolean pauseRefused = false;
        if (!forcePause) {
            int idx = Android_PopJam.getTypeBannerPopJam();
            if (idx >= 0
                    && Android_PopJam_Activity.isPopJamInShown()) {
                pauseRefused = true;
            }
        }
        if(pauseRefused){
            return false;
        }

        if (isBannerPause == false) {
            isBannerPause = true;

            if (mCurrentBannerShowCount > 0) {
                stopRefresh();
            }

            if (layoutBanner != null) {
                layoutBanner.setVisibility(View.GONE);
            }
            return true;
        }
        return false;
    }

    /**
     * Mirror of onPause: returns true only when leaving the paused state, restarting the timer and
     * making the banner visible again.
     */
    public boolean onResume() {
        if (isBannerPause == true) {
            isBannerPause = false;

            if (mCurrentBannerShowCount > 0) {
                postRefresh();
            }

            if (layoutBanner != null) {
                layoutBanner.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return false;
    }

    protected int getBannerViewLayout(int bannerType) {
        return  0;
    }

    /**
     * With this default the empty ID makes both popup methods return S_NOT_EXIST once past the
     * window check.
     */
    protected String getBannerAdsId(int sizeType, boolean isTablet) {
        return "";
    }
    /**
     * Calls the internal hook once for each view type 0 to 2, always passing -1 as the cache
     * index.
     */
    public void cacheBanner(boolean cacheAll) {
        for(int i = 0; i< BANNER_VIEWTYPE_COUNT; i++) {
            cacheBanner_internal(cacheAll, i, -1);
        }
    }

    protected void cacheBanner_internal(boolean cacheAll, int bannerViewType, int curIdxCache) {
    }

    public RESULT canShowBanner(int bannerType) {
        return RESULT.S_OK;
    }

    /**
     * Runs the same window and ID checks as the start of showBannerPopUp, without changing any
     * state.
     */
    public RESULT canShowBannerPopUp(int bannerType) {
        // check null
        if (bannerWindow == null)
        {
            return RESULT.S_NULL_POINTER;
        }
        int[] bannerInfo = F2FAndroidJNI.getBannerInfo(bannerType);

        String id = getBannerAdsId(bannerInfo[IDX_TYPE], Android_Utils.isTablet());
        if (id.isEmpty()) {
            Log.d(TAG, "Cannot Show banner type : " + bannerType +
                    " the ID : " + bannerInfo + "is Empty");
            return RESULT.S_NOT_EXIST;
        }
        return RESULT.S_OK;
    }

    /**
     * Returns S_NULL_POINTER until showBannerPopUp has inflated a banner layout.
     */
    public RESULT canHideBanner() {

        if (layoutBanner == null) {
            return RESULT.S_NULL_POINTER;
        }
        return RESULT.S_OK;
    }


    public RESULT showBanner(int bannerType) {
        // No Ads return if NO_ADS
        if (Android_Utils.NO_ADS) return RESULT.S_ERROR;

        return RESULT.S_OK;
    }

    /**
     * Checks run in order: type allowed, NO_ADS, window present, ID non-empty; state is changed
     * only after all of them pass.
     */
    public RESULT showBannerPopUp(int bannerType) {
        if (!Android_Utils.canShowBannerWithType(bannerType)) {
            return RESULT.S_NOT_EXIST;
        }

        // No Ads return if NO_ADS
        if (Android_Utils.NO_ADS) return RESULT.S_ERROR;


        // check null
        if (bannerWindow == null) {
            return RESULT.S_NULL_POINTER;
        }

        int[] bannerInfo = F2FAndroidJNI.getBannerInfo(bannerType);

        // get id

        String id = getBannerAdsId(bannerInfo[IDX_TYPE], Android_Utils.isTablet());
        if (id.isEmpty()) {
            Log.d(TAG, "Cannot Show banner type : " + bannerType +
                    " the ID : " + bannerInfo + "is Empty");
            return RESULT.S_NOT_EXIST;
        }
        Log.d(TAG, "Show Baner type : " + bannerType);

        checkCacheBanner(bannerInfo[IDX_TYPE], bannerType);

        // Set here, before the UI work is posted, because the UI callback reads it to choose the
        // layout to inflate.
        if (mCurrentBannerType != bannerType) {
            mCurrentBannerType = bannerType;
        }
        // Counted as soon as the request is accepted, before the UI thread has shown anything.
        mCurrentBannerShowCount++;

        // banner parameters for the UI thread
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("TYPE_BANNER", new Integer(bannerType));
        params.put("SIZE_BANNER_W", new Integer(bannerInfo[IDX_SIZE_W]));
        params.put("SIZE_BANNER_H", new Integer(bannerInfo[IDX_SIZE_H]));
        params.put("SCALE_BANNER", new Integer(bannerInfo[IDX_SCALE]));
        params.put("SIZE_BANNER", new Integer(bannerInfo[IDX_TYPE]));
        params.put("GRAVITY_BANNER", new Integer(bannerInfo[IDX_GRAVITY]));
        params.put("POS_BANNER_X", new Integer(bannerInfo[IDX_POS_X]));
        params.put("POS_BANNER_Y", new Integer(bannerInfo[IDX_POS_Y]));

        Android_Utils.runOnUiThread(params, new F2F_Func<Map<String, Object>, Void>() {
            public Void call(Map<String, Object> params) {

                int typeBanner, sizeType, scaleType, width, height, gravity, posX, posY;
                try {
                    typeBanner = ((Integer) params.get("TYPE_BANNER")).intValue();
                    sizeType = ((Integer) params.get("SIZE_BANNER")).intValue();
                    scaleType = ((Integer) params.get("SCALE_BANNER")).intValue();
                    width = ((Integer) params.get("SIZE_BANNER_W")).intValue();
                    height = ((Integer) params.get("SIZE_BANNER_H")).intValue();
                    gravity = ((Integer) params.get("GRAVITY_BANNER")).intValue();
                    posX = ((Integer) params.get("POS_BANNER_X")).intValue();
                    posY = ((Integer) params.get("POS_BANNER_Y")).intValue();
                } catch (NullPointerException exp) {
                    return null;
                }


                // calculate the banner size in pixels
                // Banner info sizes are in dp and the popup needs pixels.
                int widthpx = Android_Utils.convertDpToPixel(width, Android_Utils.getActivity());
                int heightpx = Android_Utils.convertDpToPixel(height, Android_Utils.getActivity());


                bannerWindow.setWidth(widthpx );
                bannerWindow.setHeight(heightpx );
                bannerWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // attachToRoot is false, so the parent only supplies layout parameters; the popup
                // becomes the view's parent through setContentView.
                layoutBanner = (ViewGroup)(Android_Utils.getActivity().getLayoutInflater().
                        inflate(Android_Utils.getLayoutBanner(mCurrentBannerType), getTopMainLayout(), false));
                // Keeps child views of the banner from taking focus.
                layoutBanner.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                mCurrentBannerSizeType = sizeType;
                F2FAndroidJNI.callbackBannerState(typeBanner, mCurrentBannerSizeType, BANNER_STATE_SHOW);

                // Any window still open from an earlier show is closed before it is reshown with
                // the new content and position.
                bannerWindow.dismiss();
                bannerWindow.setContentView(layoutBanner);
                bannerWindow.showAtLocation(
                        getTopMainLayout(),
                        gravity,
                        posX,
                        posY);

                bannerWindow.update();

                layoutBanner.setVisibility(View.VISIBLE);

                current_state_banner = STATE_BANNER_SHOW;

                refreshBanner(true, sizeType, typeBanner);


                // pause
                if (isBannerPause) {
                    layoutBanner.setVisibility(View.GONE);
                }
                return null;
            }
        });


        return RESULT.S_OK;
    }

    /**
     * Only lowers the show counter, never below zero (two hides after one show leave 0); it does
     * not remove the banner view.
     */
    public RESULT hideBanner() {
        mCurrentBannerShowCount--;
        if (mCurrentBannerShowCount < 0)
            mCurrentBannerShowCount = 0;

        return RESULT.S_OK;
    }

    /**
     * In popup mode the window is dismissed; otherwise the view is removed from whichever layout
     * getTopMainLayout returns at the time of the call.
     */
    protected void removeBannerFromParent() {
        if (layoutBanner != null) {
            if(Android_Utils.USE_POPUP_WINDOW){
                bannerWindow.dismiss();
            }else {
                getTopMainLayout().removeView(layoutBanner);
            }
        }
    }

    protected void onRefreshCurrentBanner() {}
    public void onDestroy() {}
    public void onStop() {}
    public int getState() {
        return current_state_banner;
    }
    protected void refreshBanner(boolean isRefresh, int sizeType, int bannerType) {}
    protected void checkCacheBanner(int sizeType, int bannerType) {}
}
