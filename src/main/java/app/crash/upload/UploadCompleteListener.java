package app.crash.upload;

import a.g.d.a.d;
import a.g.d.a.g_2;

import com.huawei.agconnect.common.api.Logger;

import java.io.File;

/**
 * task is finished
 */
public class UploadCompleteListener implements d<Void> {
    public final File file;
    /**
     * requestHandler is not kept.
     */
    public UploadCompleteListener(CrashUploadThread.CrashUploadTask requestHandler, File file) {
        this.file = file;
    }

    /**
     * Deletes the crash file only when task.l() is true. Otherwise the file stays for the next
     * run.
     */
    @Override
    public void onComplete(g_2<Void> task) {
        Logger.a("UploadFile", "upload finished");
        if (task.l()) {
            boolean deleted = file.delete();
            if (!deleted) {
                Logger.c("UploadFile", "delete file failed");
            }
        } else {
            Logger.b("UploadFile", "upload failed:");
        }
    }
}
