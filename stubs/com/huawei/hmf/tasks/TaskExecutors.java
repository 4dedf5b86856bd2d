// Stand-in for the Huawei HMF tasks library (com.huawei.hmf.tasks), which no public registry serves.
package com.huawei.hmf.tasks;

import java.util.concurrent.Executor;

public final class TaskExecutors {
    private static final Executor IMMEDIATE = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    /** Runs each callback on the thread that completes the task, or that adds it to a completed one. */
    public static Executor immediate() {
        return IMMEDIATE;
    }
}
