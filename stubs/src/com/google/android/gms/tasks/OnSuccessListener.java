// Stand-in for Play services' OnSuccessListener (com.google.android.gms.tasks): receives a Task's result.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
