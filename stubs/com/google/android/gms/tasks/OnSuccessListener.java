// Stand-in for Play services' com.google.android.gms.tasks.OnSuccessListener (Play services are
// not served by any registry reached here): called on the main looper when a Task succeeds.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
