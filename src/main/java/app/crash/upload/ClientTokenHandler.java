package app.crash.upload;

import a.g.d.a.b;
import a.g.d.a.g_2;
import a.g.d.a.h_2;
import a.g.d.a.k.e_2;

import android.content.Context;

import app.auth.client.token.ClientToken;
import app.config.ServicesConfig;

import com.huawei.agconnect.common.api.Logger;

import java.io.IOException;
import java.util.Arrays;

/**
 * handle the client token
 */
public class ClientTokenHandler implements b<ClientToken, g_2<Void>> {

    public final CrashUploadThread.CrashUploadTask uploadTask;
    public final CrashUploadRequest request;

    public ClientTokenHandler(CrashUploadThread.CrashUploadTask task, CrashUploadRequest request) {
        this.uploadTask = task;
        this.request = request;
    }

    /**
     * If task.l() holds, sets the token, reloads the collectors and starts at index 0. Otherwise
     * returns a task carrying h().
     */
    public g_2<Void> a(g_2<ClientToken> task) {
        Logger.a("UploadFile", "getClientToken");
        if (task.l()) {
            ClientToken data = task.i();
            request.setToken(data.getTokenString());
            CrashBackend backend = CrashBackend.instance;
            Context context = uploadTask.context;
            // Comma-separated and not trimmed, e.g. "h1,h2" becomes ["h1","h2"], tried in that
            // order.
            backend.collectorUrls = Arrays.asList(
                    ServicesConfig.fromContext(context).getString("service/analytics/collector_url").split(","));
            h_2<Void> taskSource = new h_2<>();
            // Allows 1 to 10 hosts inclusive. Any other count fails with IOException and makes no
            // network call.
            if (!backend.collectorUrls.isEmpty() && backend.collectorUrls.size() <= 10) {
                return backend.uploadToCollector(0, context, request, taskSource);
            }
            Logger.b("CrashBackend", "the collector_url is empty or large than 10, please check the json");
            taskSource.a.n(new IOException("the collector_url is empty or large than 10, please check the json"));
            return taskSource.a;
        } else {
            Logger.a.a("UploadFile", "getClientToken failed", task.h());
            e_2<Void> source = new e_2<>();
            source.n(task.h());
            return source;
        }
    }
}
