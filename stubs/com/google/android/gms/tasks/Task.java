// Stand-in for Play services tasks (com.google.android.gms.tasks, not served here): an asynchronous result whose listeners run on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

/**
 * Calling setResult or setException again overwrites the outcome and posts to the stored listeners
 * again, whereas Play services' TaskCompletionSource throws once its task is complete.
 */
public class Task<TResult> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super TResult>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    public synchronized Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (!complete) successListeners.add(listener);
        else if (exception == null) main.post(() -> listener.onSuccess(result));
        return this;
    }

    public synchronized Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (!complete) failureListeners.add(listener);
        else if (exception != null) main.post(() -> listener.onFailure(exception));
        return this;
    }

    protected synchronized void setResult(TResult result) {
        this.result = result;
        complete = true;
        for (OnSuccessListener<? super TResult> listener : successListeners) main.post(() -> listener.onSuccess(result));
    }

    protected synchronized void setException(Exception exception) {
        this.exception = exception;
        complete = true;
        for (OnFailureListener listener : failureListeners) main.post(() -> listener.onFailure(exception));
    }
}
