// Stand-in for Play services' com.google.android.gms.tasks.Task (Play services are not served by
// any registry reached here): the result of an asynchronous call. Listeners run on the main looper,
// also when added after the task completed.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {

    private boolean complete;
    private T result;
    private Exception exception;
    private final List<Runnable> waiting = new ArrayList<>();

    protected Task() {
    }

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        whenDone(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
        whenDone(new Runnable() {
            @Override
            public void run() {
                if (exception == null) listener.onSuccess(result);
            }
        });
        return this;
    }

    // Completes the task once; its listeners are then posted to the main looper.
    protected void finish(T result, Exception exception) {
        if (complete) return;
        this.result = result;
        this.exception = exception;
        complete = true;
        for (Runnable r : waiting) post(r);
        waiting.clear();
    }

    private void whenDone(Runnable r) {
        if (complete) post(r);
        else waiting.add(r);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
