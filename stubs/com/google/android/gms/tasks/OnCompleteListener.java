// Stand-in for Play services' com.google.android.gms.tasks.OnCompleteListener (Play services are
// not served by any registry reached here): called on the main looper when a Task completes.
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

public interface OnCompleteListener<T> {
    void onComplete(@NonNull Task<T> task);
}
