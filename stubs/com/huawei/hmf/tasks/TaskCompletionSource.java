// Stand-in for the Huawei HMF tasks library (com.huawei.hmf.tasks), which no public registry serves.
package com.huawei.hmf.tasks;

/** The producer side of a Task: whoever holds it settles the task once. */
public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null);
    }

    public void setException(Exception e) {
        task.complete(null, e);
    }
}
