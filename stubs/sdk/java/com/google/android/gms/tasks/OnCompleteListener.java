package com.google.android.gms.tasks;

/** Stand-in (Google Play services tasks): told when a task ends, whatever its outcome. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
