/*
 * Static helpers shared across the extension, built around one Activity reference that setActivity
 * stores and most helpers read. Several helpers cast that activity to Android_F2F to reach the GL
 * view, ad IDs and layouts, so it must be set, and be of that type, before they run. The class
 * also holds runtime flags such as NO_TRACKING and named stopwatches that the tracking code uses
 * for session length. It also keeps a once-computed screen size pushed to native code,
 * display-cutout insets, dialog and toast helpers that report button presses through
 * F2FAndroidJNI, and a mapping from small indexes to Gravity constants.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.calvotor.f2fextension.utils.F2F_Func;
import com.calvotor.f2fextension.utils.F2F_Runable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Android_Utils {

    public static String TAG = "f2fextension_Android_Utils";
    public static boolean NO_ADS;
    public static boolean NO_GG_SERVICE;
    public static boolean USE_POPUP_WINDOW;
    public static int DELAY_TIME_LOAD_NATIVE_LIB;
    /**
     * Read by Android_Tracking; when true, its event methods return without contacting the SDK.
     */
    public static boolean NO_TRACKING;
    public static boolean USE_NATIVE_ACTIVITY;

    public static final int BACK_ON_LEGAL_SCREEN_PAGE_1 = 0;
    public static final int BACK_ON_LEGAL_SCREEN_PAGE_2 = 1;

    public static final int RC_UNUSED = 5002;
    public static final int RC_SIGN_IN = 9002;
    public static final int RC_GPS_SCREEN = 9003;
    public static final int PICK_IAP = 1001;


    public static final int BACKKEY_DO_NOTHING = 0;
    public static final int BACKKEY_SHOW_DIALOG_EXPLAIN = 1;
    public static final int BACKKEY_TO_HANDLE_FUNCTION = 2;

    /**
     * Edge codes accepted by getDisplayCutout; any other value gets 0 there.
     */
    public static int SAFE_AREA_TOP = 0;
    public static int SAFE_AREA_BOTTOM = 1;
    public static int SAFE_AREA_LEFT = 2;
    public static int SAFE_AREA_RIGHT = 3;

    // gravity indexes, mapped to android.view.Gravity values by getGravity
    private static final int NO_GRAVITY = 0;
    private static final int AXIS_SPECIFIED = 1;
    private static final int AXIS_PULL_BEFORE = 2;
    private static final int AXIS_PULL_AFTER = 3;
    private static final int AXIS_CLIP = 4;
    private static final int AXIS_X_SHIFT = 5;
    private static final int AXIS_Y_SHIFT = 6;
    private static final int TOP = 7;
    private static final int BOTTOM = 8;
    private static final int LEFT = 9;
    private static final int RIGHT = 10;
    private static final int CENTER_VERTICAL = 11;
    private static final int FILL_VERTICAL = 12;
    private static final int CENTER_HORIZONTAL = 13;
    private static final int FILL_HORIZONTAL = 14;
    private static final int CENTER = 15;
    private static final int FILL = 16;
    private static final int CLIP_VERTICAL = 17;
    private static final int CLIP_HORIZONTAL = 18;
    private static final int RELATIVE_LAYOUT_DIRECTION = 19;
    private static final int HORIZONTAL_GRAVITY_MASK = 20;
    private static final int VERTICAL_GRAVITY_MASK = 21;
    private static final int DISPLAY_CLIP_VERTICAL = 22;
    private static final int DISPLAY_CLIP_HORIZONTAL = 23;
    private static final int START = 24;
    private static final int END = 25;
    private static final int RELATIVE_HORIZONTAL_GRAVITY_MASK = 26;

    /**
     * Null until setActivity runs. Some helpers return a default when it is null, while others
     * assume it is set.
     */
    private static Activity activityRef = null;

    /**
     * Held for getDisplayCutout; while null, every inset reads as 0.
     */
    private static DisplayCutout mDisplayCutout = null;


    public static Activity getActivity() {
        return activityRef;
    }

    public static void setActivity(Activity a) {
        activityRef = a;
    }

    /**
     * Queues the runnable on the GL view of the Android_F2F activity; does nothing when no
     * activity is set.
     */
    public static void runOnGLThread(Runnable r) {
        if (activityRef == null) return;
        ((Android_F2F) activityRef).getGLView().queueEvent(r);
    }

    /**
     * Gives an empty string when no activity is set, and Android_Tracking receives that as its SDK
     * key if it initializes first.
     */
    public static String ADS_ID(ADS_ID id) {
        if (activityRef == null) return "";
        return ((Android_F2F) activityRef).GetAdsID(id);
    }

    /**
     * This and the next two layout lookups have no null check, so they require an Android_F2F
     * activity to be set.
     */
    public static int getLayoutBanner(int layoutIndex) {

        return ((Android_F2F) activityRef).GetBannerLayout(layoutIndex);
    }
    public static int getLayoutViewOuterBanner(int layoutIndex) {

        return ((Android_F2F) activityRef).GetOuterViewBannerLayout(layoutIndex);
    }
    public static int getLayoutNativeAds(int layoutIndex) {

      return ((Android_F2F) activityRef).GetNativeAdsLayout(layoutIndex);

    }

    /**
     * Scales by densityDpi/160 and truncates toward zero: 10 dp at 480 dpi gives 30 px, while at
     * 420 dpi the 26.25 becomes 26.
     */
    public static int convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    /**
     * The inverse, without rounding: 30 px at 480 dpi gives 10.0 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Starts at index 3 to leave out the innermost frames and stops before index 20. It therefore
     * returns at most 17 frames, one per line, and a stack of three or fewer entries gives an
     * empty string.
     */
    public static String printStackTrace() {
        StackTraceElement elements[] = Thread.currentThread().getStackTrace();
        String stacktrace = "";
        for (int i = 3, length = elements.length; i < length && i < 20; i++) {
            StackTraceElement ele = elements[i];
            stacktrace += ele.toString() + "\n";
        }
        return stacktrace;
    }

    public enum TimerName {
        SEC_SINCE_STARTUP,
        PAUSE_DURATION,
        SESSION_LENGTH
    }

    /**
     * Maps each timer to its start time in milliseconds; an entry exists only while that timer
     * runs.
     */
    private static Map<TimerName, Long> mTimerList = new HashMap<>();
    /**
     * On API 24 and up, putIfAbsent keeps the existing start time when the timer is already
     * running. On older APIs the running timer is stopped and restarted from now, so the two paths
     * differ on a repeated start.
     */
    public static void startTimer(TimerName name)
    {
        try
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mTimerList.putIfAbsent(name, System.currentTimeMillis());
            }
            else
            {
                if(mTimerList.containsKey(name))
                {
                    Log.d(TAG, "timer started before stopped");
                    // The stop removes the entry, so the nested call takes the put branch below
                    // and does not recurse further.
                    stopTimer(name);
                    startTimer(name);
                    return;
                }

                mTimerList.put(name, System.currentTimeMillis());
            }
        }
        catch (Exception e)
        {
            ExceptionHandler.getInstance().logException(e, TAG);
        }
    }

    /**
     * Removes the entry and returns whole elapsed seconds by integer division, e.g. 2999 ms gives
     * 2. An unknown or already stopped timer logs an error and returns 0, as does any exception,
     * so callers cannot tell those cases from a sub-second run.
     */
    public static long stopTimer(TimerName name)
    {
        long current = System.currentTimeMillis();
        try
        {
            if(mTimerList.containsKey(name))
            {
                long start_time = mTimerList.get(name);
                mTimerList.remove(name);
                return (current - start_time) /1000;
            }
            Log.e(TAG, "Cannot found channel " + name.toString());
        }
        catch (Exception e)
        {
            ExceptionHandler.getInstance().logException(e, TAG);
        }
        return 0;
    }

    /**
     * Reads the isTablet boolean resource; returns false when no activity is set.
     */
    public static boolean isTablet() {
        if (activityRef == null) return false;
        return activityRef.getResources().getBoolean(R.bool.isTablet);
    }

    public static int getInternetState() {
        return Android_NetworkStatus.checkNetwork();
    }


    /**
     * The one dialog this class shows; each onShowDialog call dismisses it first if it is still on
     * screen.
     */
    private static AlertDialog mCurrentDialog = null;
    private static String mTextBackKeyDisable = "";
    /**
     * Needs a set activity and non-null strings, since it calls isEmpty on them. The dialog is
     * built on the UI thread: a non-empty negativeText gives two buttons, otherwise only the
     * positive button appears.
     */
    public static void onShowDialog(final String title, final String content, final String positiveText, final String negativeText) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCurrentDialog != null && mCurrentDialog.isShowing())
                    mCurrentDialog.dismiss();

                // setCancelable(false) stops the system from closing the dialog on back, so the
                // key listener below handles back itself: it reports a cancel to native code and
                // dismisses the dialog. Returning true for every key keeps all keys from the
                // dialog's default handling.
                if (!negativeText.isEmpty()) {
                    mCurrentDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(title)
                            .setMessage(content)
                            .setCancelable(false)
                            .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            F2FAndroidJNI.callFuncBtnOK(); }
                    })
                            .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                                  F2FAndroidJNI.callFuncBtnCancel();
                              }
                          }
                    ).show();

                    mCurrentDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                           @Override
                           public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                               if (keyCode == KeyEvent.KEYCODE_BACK) {
                                   F2FAndroidJNI.callFuncBtnCancel();
                                   mCurrentDialog.dismiss();
                               }
                               return true;
                           }
                      }
                    );


                } else {
                    mCurrentDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(title)
                        .setMessage(content)
                        .setCancelable(false)
                            .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    F2FAndroidJNI.callFuncBtnOK(); }
                            }).show();

                    // With both texts empty no key listener is set, so back does nothing on this
                    // non-cancelable dialog; otherwise back acts like the positive button.
                    if (!positiveText.isEmpty()) {
                        mCurrentDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                               @Override
                               public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                   if (keyCode == KeyEvent.KEYCODE_BACK) {
                                       F2FAndroidJNI.callFuncBtnOK();
                                       mCurrentDialog.dismiss();
                                   }
                                   return true;
                               }
                          }
                        );
                    }
                }

            }
        });
    }

    public static void onShowToast(String s) {
        if (activityRef == null) return;
        Toast.makeText(activityRef, s, Toast.LENGTH_SHORT).show();
    }

    public static void onShowBackKeyDisable() {
        // Fetches the text once and caches it; if the native call returns an empty string, it is
        // fetched again on the next call.
        if (mTextBackKeyDisable.isEmpty())
            mTextBackKeyDisable = F2FAndroidJNI.GETSTR(100024);
        onShowToast(mTextBackKeyDisable);
    }

    public static void playIntroVideo() {

        // Needs a set activity; launches Android_IntroVideo as a new activity.
        Intent i = new Intent(Android_Utils.getActivity(), Android_IntroVideo.class);
        Android_Utils.getActivity().startActivity(i);
    }

    /**
     * Runs on the UI thread; when no installed app can open the URL, the exception is caught and
     * nothing is shown.
     */
    public static void showURL(final String url ) {
        Android_Utils.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    Android_Utils.getActivity().startActivity(i);
                } catch (ActivityNotFoundException e) {
                }
            }
        });

    }


    /**
     * Country code of the default locale, which is an empty string when the locale has no country.
     */
    public static String getRegionCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguageCode()
    {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Same conversion against the current activity's metrics; needs an activity to be set.
     */
    public static int convertDpToPixel(float dp)
    {
        return convertDpToPixel(dp, Android_Utils.getActivity());
    }

    public static float convertPixelsToDp(float px)
    {
        return convertPixelsToDp(px, Android_Utils.getActivity());
    }

    /**
     * Stays at (0,0) until handleGetScreenSize runs. getScreenSize returns this same Point object,
     * so a caller that changes it alters the cached value.
     */
    private static Point mScreenSize = new Point(0,0);
    private static boolean mIsGetScreenSize = false;
    public static void handleGetScreenSize() {

            // The flag is set before any work, so every later call returns here at once and reuses
            // mScreenSize.
            if (mIsGetScreenSize) return;
            mIsGetScreenSize = true;


            // The first call also switches the window to fullscreen as a side effect.
            DisplayMetrics metrics = new DisplayMetrics();
            //Fullscreen
            Android_Utils.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Point screenSize = new Point();
            // From API 19 on, real metrics cover the whole display including system bars; older
            // devices report the area available to the app.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                Android_Utils.getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                screenSize.x = metrics.widthPixels;
                screenSize.y = metrics.heightPixels;
            } else {
                Android_Utils.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                screenSize.x = metrics.widthPixels;
                screenSize.y = metrics.heightPixels;
            }

            float density = Android_Utils.getActivity().getResources().getDisplayMetrics().density;

            // Pushes the size, then density and densityDpi, to native code before caching the size
            // locally.
            F2FAndroidJNI.setScreenSize(screenSize.x, screenSize.y);

            F2FAndroidJNI.setScreenScaleDesity(density, Android_Utils.getActivity().getResources().getDisplayMetrics().densityDpi);

            mScreenSize = screenSize;
    }

    public static Point getScreenSize() {
        handleGetScreenSize();
        return mScreenSize;
    }



    /**
     * Wraps data and func in an F2F_Runable posted to the activity's UI thread; needs an activity.
     */
    public static void runOnUiThread(Map<String, Object> data, F2F_Func<Map<String, Object>, Void> func) {
        Android_Utils.getActivity().runOnUiThread(
                new F2F_Runable(data, func)
        );
    }

    /**
     * Starts the wrapped call on a new thread at once and returns the thread so the caller can
     * join or check it.
     */
    public static Thread runOnThread(Map<String, Object> data, F2F_Func<Map<String, Object>, Void> func) {
        Thread thread = new Thread(new F2F_Runable(data, func));
        thread.start();
        return thread;
    }

    /**
     * The result comes from the IAB manager's isProductAvailable on the Android_F2F activity.
     */
    public static boolean isGoogleSignIn(){
        return ((Android_F2F) Android_Utils.getActivity()).getIABMgr().isProductAvailable();
    }

    /**
     * Subscription users never get banners. For any type other than the PopJam banner type,
     * premium users are also blocked. For the PopJam type the decision goes to Android_PopJam, so
     * premium status alone does not block it here.
     */
    public static boolean canShowBannerWithType(int adsType) {

        if(Android_IAB.stateUserRemoveAds() == Android_IAB.STATE_SUBSCRIPTON_USER) return false;

        if (Android_PopJam.getTypeBannerPopJam() != adsType)
            return Android_IAB.stateUserRemoveAds() != Android_IAB.STATE_PREMIUM_USER;
        return Android_PopJam.canShowPopJamBanner(adsType);
    }

    public static void setDisplayCutout(DisplayCutout displayCutout) {
        mDisplayCutout = displayCutout;
    }

    /**
     * Returns the safe inset in pixels for one SAFE_AREA edge code. Below API 28, with no stored
     * cutout, or with an unknown code, it returns 0.
     */
    public static int getDisplayCutout(int screenEdgeCode)
    {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            if (mDisplayCutout == null) return 0;
            if (screenEdgeCode == SAFE_AREA_TOP) return mDisplayCutout.getSafeInsetTop();
            if (screenEdgeCode == SAFE_AREA_BOTTOM) return mDisplayCutout.getSafeInsetBottom();
            if (screenEdgeCode == SAFE_AREA_LEFT) return mDisplayCutout.getSafeInsetLeft();
            if (screenEdgeCode == SAFE_AREA_RIGHT) return mDisplayCutout.getSafeInsetRight();
        }
        return 0;
    }


    /**
     * Converts the index constants above to android.view.Gravity values widened to long, e.g. 15
     * gives Gravity.CENTER; an unknown index gives 0, the same as Gravity.NO_GRAVITY.
     */
    public static long getGravity(int gravityType) {
        switch (gravityType) {
            case NO_GRAVITY:
                return Gravity.NO_GRAVITY;
            case AXIS_SPECIFIED:
                return Gravity.AXIS_SPECIFIED;
            case AXIS_PULL_BEFORE:
                return Gravity.AXIS_PULL_BEFORE;
            case AXIS_PULL_AFTER:
                return Gravity.AXIS_PULL_AFTER;
            case AXIS_CLIP:
                return Gravity.AXIS_CLIP;
            case AXIS_X_SHIFT:
                return Gravity.AXIS_X_SHIFT;
            case AXIS_Y_SHIFT:
                return Gravity.AXIS_Y_SHIFT;
            case TOP:
                return Gravity.TOP;
            case BOTTOM:
                return Gravity.BOTTOM;
            case LEFT:
                return Gravity.LEFT;
            case RIGHT:
                return Gravity.RIGHT;
            case CENTER_VERTICAL:
                return Gravity.CENTER_VERTICAL;
            case FILL_VERTICAL:
                return Gravity.FILL_VERTICAL;
            case CENTER_HORIZONTAL:
                return Gravity.CENTER_HORIZONTAL;
            case FILL_HORIZONTAL:
                return Gravity.FILL_HORIZONTAL;
            case CENTER:
                return Gravity.CENTER;
            case FILL:
                return Gravity.FILL;
            case CLIP_VERTICAL:
                return Gravity.CLIP_VERTICAL;
            case CLIP_HORIZONTAL:
                return Gravity.CLIP_HORIZONTAL;
            case RELATIVE_LAYOUT_DIRECTION:
                return Gravity.RELATIVE_LAYOUT_DIRECTION;
            case HORIZONTAL_GRAVITY_MASK:
                return Gravity.HORIZONTAL_GRAVITY_MASK;
            case VERTICAL_GRAVITY_MASK:
                return Gravity.VERTICAL_GRAVITY_MASK;
            case DISPLAY_CLIP_VERTICAL:
                return Gravity.DISPLAY_CLIP_VERTICAL;
            case DISPLAY_CLIP_HORIZONTAL:
                return Gravity.DISPLAY_CLIP_HORIZONTAL;
            case START:
                return Gravity.START;
            case END:
                return Gravity.END;
            case RELATIVE_HORIZONTAL_GRAVITY_MASK:
                return Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
            default :
                return 0;
        }
    }
}
