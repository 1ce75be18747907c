package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for a Google Play services task. The stand-in's work ends when the call that makes the
 * task returns, so a task holds its outcome (a result or an exception; none here is ever
 * cancelled) and runs the listeners that match it on the main thread, posted as the real tasks
 * do. A listener tied to an activity is run the same way.
 */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;
    private final Handler main = new Handler(Looper.getMainLooper());

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** The result; throws the failure when it is of that type, else wrapped. */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception != null) {
            if (exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            throw new RuntimeException(exception);
        }
        return result;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        if (exception == null) {
            main.post(() -> listener.onSuccess(result));
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        if (exception != null) {
            main.post(() -> listener.onFailure(exception));
        }
        return this;
    }

    /** No task of the stand-in is cancelled, so this listener is never run. */
    public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
        return this;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, final OnCompleteListener<TResult> listener) {
        main.post(() -> listener.onComplete(this));
        return this;
    }
}
