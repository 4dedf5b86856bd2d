/*
 * install wraps whatever default handler existed. On an uncaught exception, this handler writes
 * its file first and then always delegates. The JSON holds a header with a random request id,
 * which is also the file name. It also holds an event with device info, time, thread name,
 * exception text and stack trace. The same install call sets up the ICrash switch and the token
 * provider in ServiceRegistry, and posts the upload task to a background handler.
 */
package app.crash.upload;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import app.ServiceRegistry;
import app.auth.client.token.ClientTokenProvider;

import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.crash.ICrash;
import com.huawei.agconnect.datastore.core.SharedPrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Writes an EventBody file into the crash folder for an uncaught exception while crash
 * collection is on, then hands the exception to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Context context;
    public final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context, Thread.UncaughtExceptionHandler previous) {
        this.context = context;
        this.previous = previous;
    }

    /**
     * Called at start: registers the crash switch and the token provider, installs the handler
     * and queues the upload of the crash files that earlier runs left.
     */
    public static void install(Context context) {
        // The application context is kept because the handler and the provider live for the rest
        // of the process.
        Context app = context.getApplicationContext();
        SharedPrefUtil.init(app);
        ServiceRegistry.INSTANCE.register(ICrash.class, new CrashSwitchImpl());
        ServiceRegistry.INSTANCE.register(ClientTokenProvider.class, new ClientTokenProvider(app));
        // getDefaultUncaughtExceptionHandler is read before the new handler is set, so previous is
        // the prior handler and never this one.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(app, Thread.getDefaultUncaughtExceptionHandler()));
        CrashUploadThread.INSTANCE.handler.post(new CrashUploadThread.CrashUploadTask(app));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Runtime, IO and JSON failures while writing are logged instead of thrown, so the
        // previous handler is still reached after them.
        try {
            if (CrashConfig.INSTANCE.isCrashCollectionEnabled()) {
                writeCrashFile(thread, throwable);
            }
        } catch (RuntimeException | IOException | JSONException e) {
            Logger.b("CrashHandler", "crash file not written: " + e);
        }
        // previous is null when no default handler existed before; then nothing further is called.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }

    private void writeCrashFile(Thread thread, Throwable throwable) throws IOException, JSONException {
        File dir = ((CrashFileImpl) CrashFileAccess.DEFAULT).getCrashDir(context);
        // Without a crash folder no file is written, and the exception still goes on to the
        // previous handler.
        if (dir == null) {
            return;
        }
        String appVersion;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            appVersion = "";
        }
        JSONObject deviceInfo = new JSONObject()
                .put("appver", appVersion)
                .put("libver", "1.3.1.300")
                .put("model", Build.MODEL);
        JSONObject event = new JSONObject()
                .put("deviceInfo", deviceInfo)
                .put("time", System.currentTimeMillis())
                .put("thread", thread.getName())
                .put("exception", throwable.toString())
                .put("stack", Log.getStackTraceString(throwable));
        // One UUID is both the header's requestid and the file's base name, so each crash gets a
        // file of its own.
        String requestId = UUID.randomUUID().toString();
        JSONObject body = new JSONObject()
                .put("header", new JSONObject().put("requestid", requestId))
                .put("event", event);
        // try-with-resources closes the stream even when the write throws; that exception then
        // reaches the catch in uncaughtException.
        try (OutputStream out = new FileOutputStream(new File(dir, requestId + ".json"))) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
