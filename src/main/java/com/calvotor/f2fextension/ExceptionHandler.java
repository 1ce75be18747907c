package com.calvotor.f2fextension;

import android.util.Log;

/**
 * Logs exceptions that the managers catch, under the tag of the place that caught them.
 */
public class ExceptionHandler {
    private static ExceptionHandler instance = null;

    public static ExceptionHandler getInstance() {
        if (instance == null) {
            instance = new ExceptionHandler();
        }
        return instance;
    }

    public void logException(Exception e, String where) {
        Log.e(where, "Exception caught", e);
    }
}
