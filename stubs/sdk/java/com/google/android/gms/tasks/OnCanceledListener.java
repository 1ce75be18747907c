package com.google.android.gms.tasks;

/** Stand-in (Google Play services tasks): told that a task was cancelled. */
public interface OnCanceledListener {
    void onCanceled();
}
