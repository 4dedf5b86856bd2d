package app.crash.upload;

import a.g.d.a.i_2;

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

import k.e_2;
import k.o;
import k.x;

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
            CrashUploadRequest request = new CrashUploadRequest(context);
            List<File> listFiles = ((CrashFileImpl) CrashFileAccess.DEFAULT).listCrashFiles(context, false);
            for (File file : listFiles) {
                String fileContent;
                try {
                    x source = o.g(file);
                    java.util.logging.Logger logger = o.a_5;
                    e_2 buffer = new e_2();
                    buffer.g(source);
                    fileContent = buffer.Z();
                } catch (IOException e) {
                    // Unreadable or unparsable files are skipped and left on disk.
                    continue;
                }
                EventBody eventBody = EventBody.creatByJson(fileContent);
                if (eventBody == null) {
                    continue;
                }
                request.applyEvent(eventBody);
                // The same request object is shared by every file in the loop.
                CrashUploadRequest finalRequest = request;
                ClientTokenProvider tokenService = (ClientTokenProvider) ServiceRegistry.INSTANCE.getService(ClientTokenProvider.class);
                tokenService.getClientToken().g(i_2.d.a_5, new ClientTokenHandler(this, finalRequest)).b(i_2.d.a_5, new UploadCompleteListener(this, file));
            }
            // clear the oldest files
            List<File> files = ((CrashFileImpl) CrashFileAccess.DEFAULT).listCrashFiles(context, true);
            // Keeps the 10 newest files, e.g. with 13 files the 3 oldest are deleted. With 10 or
            // fewer, deleteNum is at most 0 and nothing is removed. This runs without waiting for
            // the queued uploads.
            int deleteNum = files.size() - 10;

            for (int index = 0; index < deleteNum; index++) {
                File file = files.get(index);
                boolean required = file.delete();
                if (!required) {
                    Logger.b("UploadFile", "delete file failed");
                }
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
