package app.crash.upload;

import com.huawei.hmf.tasks.TaskExecutors;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import app.ServiceRegistry;
import app.auth.client.token.ClientTokenProvider;

import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.crash.internal.bean.EventBody;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okio.Buffer;
import okio.Okio;
import okio.Source;

/**
 * a thread for upload Crashes
 */
public class CrashUploadThread {
    public static final CrashUploadThread INSTANCE = new CrashUploadThread();
    public final HandlerThread thread;
    public final Handler handler;

    /**
     * Queues one token request and upload per file. Both run asynchronously, so run() returns
     * before they finish.
     */
    public static final class CrashUploadTask implements Runnable {
        public Context context;

        public CrashUploadTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            Logger.c("UploadFile", "upload crash files");
            // clear the oldest files
            List<File> files = ((CrashFileImpl) CrashFileAccess.DEFAULT).listCrashFiles(context, true);
            // Keeps the 10 newest files, e.g. with 13 files the 3 oldest are deleted. With 10 or
            // fewer, deleteNum is at most 0 and nothing is removed. This runs before the uploads
            // start, so no file is deleted while its upload is pending.
            int deleteNum = files.size() - 10;

            for (int index = 0; index < deleteNum; index++) {
                File file = files.get(index);
                boolean required = file.delete();
                if (!required) {
                    Logger.b("UploadFile", "delete file failed");
                }
            }
            List<File> listFiles = ((CrashFileImpl) CrashFileAccess.DEFAULT).listCrashFiles(context, false);
            for (File file : listFiles) {
                String fileContent;
                try {
                    Source source = Okio.source(file);
                    Buffer buffer = new Buffer();
                    buffer.writeAll(source);
                    source.close();
                    fileContent = buffer.readUtf8();
                } catch (IOException e) {
                    // Unreadable or unparsable files are skipped and left on disk.
                    continue;
                }
                EventBody eventBody = EventBody.creatByJson(fileContent);
                if (eventBody == null) {
                    continue;
                }
                // Each file gets its own request, as the uploads run at the same time.
                CrashUploadRequest finalRequest = new CrashUploadRequest(context);
                finalRequest.applyEvent(eventBody);
                ClientTokenProvider tokenService = (ClientTokenProvider) ServiceRegistry.INSTANCE.getService(ClientTokenProvider.class);
                tokenService.getClientToken().continueWithTask(TaskExecutors.immediate(), new ClientTokenHandler(this, finalRequest)).addOnCompleteListener(TaskExecutors.immediate(), new UploadCompleteListener(this, file));
            }
        }
    }

    /**
     * Starts the thread when the class is initialized. Tasks posted to handler run one at a time
     * on it.
     */
    public CrashUploadThread() {
        thread = new HandlerThread("upload-crash-thread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }
}
