// Stand-in for Play services' com.google.android.gms.tasks.TaskCompletionSource (Play services are
// not served by any registry reached here): the producer side of a Task, used by the Firebase
// stand-ins to complete the tasks they return.
package com.google.android.gms.tasks;

public class TaskCompletionSource<T> {

    private final Task<T> task = new Task<>();

    public Task<T> getTask() {
        return task;
    }

    /**
     * A second result is ignored here; Play services throws an IllegalStateException.
     */
    public void setResult(T result) {
        task.finish(result, null);
    }

    public void setException(Exception e) {
        task.finish(null, e);
    }
}
