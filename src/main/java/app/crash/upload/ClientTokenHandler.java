/*
 * Turns the result of a client-token task into a crash upload. On success it stores the token
 * string in the request and reloads the comma-separated service/analytics/collector_url config
 * value into the shared CrashBackend instance. It then starts uploading at the first collector. If
 * the list has fewer than one or more than ten entries, or the token task failed, it returns a
 * task that fails with an exception and sends nothing.
 */
package app.crash.upload;

import com.huawei.hmf.tasks.Continuation;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;

import android.content.Context;

import app.auth.client.token.ClientToken;
import app.config.ServicesConfig;

import com.huawei.agconnect.common.api.Logger;

import java.io.IOException;
import java.util.Arrays;

/**
 * handle the client token
 */
public class ClientTokenHandler implements Continuation<ClientToken, Task<Void>> {

    /**
     * Only its context is used here, to read the config and to build the network client.
     */
    public final CrashUploadThread.CrashUploadTask uploadTask;
    public final CrashUploadRequest request;

    public ClientTokenHandler(CrashUploadThread.CrashUploadTask task, CrashUploadRequest request) {
        this.uploadTask = task;
        this.request = request;
    }

    /**
     * If the token task succeeded, sets the token, reloads the collectors and starts at index 0.
     * Otherwise returns a task carrying its exception.
     */
    public Task<Void> then(Task<ClientToken> task) {
        Logger.a("UploadFile", "getClientToken");
        if (task.isSuccessful()) {
            ClientToken data = task.getResult();
            request.setToken(data.getTokenString());
            CrashBackend backend = CrashBackend.instance;
            Context context = uploadTask.context;
            // Replaces the list held by the shared CrashBackend instance each time a token
            // arrives, and uploadToCollector reads it by index; for example, "a,b,c" gives indexes
            // 0 to 2.
            backend.collectorUrls = Arrays.asList(
                    ServicesConfig.fromContext(context).getString("service/analytics/collector_url").split(","));
            TaskCompletionSource<Void> taskSource = new TaskCompletionSource<>();
            // Ten is the upper bound, so an eleven-entry value fails here before any request is
            // built.
            if (!backend.collectorUrls.isEmpty() && backend.collectorUrls.size() <= 10) {
                return backend.uploadToCollector(0, context, request, taskSource);
            }
            Logger.b("CrashBackend", "the collector_url is empty or large than 10, please check the json");
            taskSource.setException(new IOException("the collector_url is empty or large than 10, please check the json"));
            return taskSource.getTask();
        } else {
            Logger.a.a("UploadFile", "getClientToken failed", task.getException());
            TaskCompletionSource<Void> source = new TaskCompletionSource<>();
            // Passes the token task's own exception through, so the completion listener sees a
            // failed task and keeps the file.
            source.setException(task.getException());
            return source.getTask();
        }
    }
}
