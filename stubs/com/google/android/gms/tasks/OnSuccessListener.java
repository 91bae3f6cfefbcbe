// Stand-in for Play services tasks (com.google.android.gms.tasks, not served here): told of a task's result.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
