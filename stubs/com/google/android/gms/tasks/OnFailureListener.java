// Stand-in for Play services tasks (com.google.android.gms.tasks, not served here): told of a task's failure.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
