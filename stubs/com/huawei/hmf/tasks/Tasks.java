// Stand-in for the Huawei HMF tasks library (com.huawei.hmf.tasks), which no public registry serves.
package com.huawei.hmf.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class Tasks {
    /** Runs callable on executor; its value or exception settles the returned task. */
    public static <TResult> Task<TResult> callInBackground(Executor executor, final Callable<TResult> callable) {
        final TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(callable.call());
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }
}
