// Stand-in for the Huawei HMF tasks library (com.huawei.hmf.tasks), which no public registry serves.
package com.huawei.hmf.tasks;

public interface Continuation<TResult, TContinuationResult> {
    TContinuationResult then(Task<TResult> task) throws Exception;
}
