/*
 * Builds a task that is already complete on return: the key is read synchronously on the calling
 * thread, then the task either fails or gets its result before it is handed out.
 */
package app.auth.client.token;

import android.content.Context;

import app.config.ServicesConfig;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;

/**
 * Hands out the client token for the collector: the API key of the app's services config
 * (client/api_key). The task fails when the config holds none.
 */
public class ClientTokenProvider {
    private final Context context;

    public ClientTokenProvider(Context context) {
        this.context = context;
    }

    public Task<ClientToken> getClientToken() {
        TaskCompletionSource<ClientToken> source = new TaskCompletionSource<>();
        String key = ServicesConfig.fromContext(context).getString("client/api_key");
        // A missing or empty key fails the task with IllegalStateException, and no token is built.
        if (key == null || key.isEmpty()) {
            source.setException(new IllegalStateException("no client/api_key in agconnect-services.json"));
        } else {
            source.setResult(new ClientToken(key));
        }
        return source.getTask();
    }
}
