package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;

/**
 * Stand-in for the MoPub SDK entry point (no ad service is rebuilt here). initializeSdk keeps the
 * configuration it is given and reports finished on the main thread; the personal info manager
 * exists from then on. The activity lifecycle calls that the SDK asks for have nothing to do here.
 */
public class MoPub {
    private static SdkConfiguration sConfiguration;
    private static PersonalInfoManager sPersonalInfoManager;

    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     final SdkInitializationListener listener) {
        sConfiguration = configuration;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sPersonalInfoManager == null) {
                    sPersonalInfoManager = new PersonalInfoManager();
                }
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            }
        });
    }

    /** Null until initializeSdk has finished. */
    public static PersonalInfoManager getPersonalInformationManager() {
        return sPersonalInfoManager;
    }

    /** The configuration the SDK was last initialised with, for runs to see. */
    public static SdkConfiguration getConfiguration() {
        return sConfiguration;
    }

    /** Forgets the initialisation, as a new process would. */
    public static void reset() {
        sConfiguration = null;
        sPersonalInfoManager = null;
    }

    public static void onPause(Activity activity) {}

    public static void onResume(Activity activity) {}

    public static void onStop(Activity activity) {}

    public static void onDestroy(Activity activity) {}
}
