package app.crash.upload;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;

import com.huawei.agconnect.common.api.Logger;

import java.io.File;

/**
 * task is finished
 */
public class UploadCompleteListener implements OnCompleteListener<Void> {
    public final File file;
    /**
     * requestHandler is not kept.
     */
    public UploadCompleteListener(CrashUploadThread.CrashUploadTask requestHandler, File file) {
        this.file = file;
    }

    /**
     * Deletes the crash file only when the task is successful. Otherwise the file stays for the next
     * run.
     */
    @Override
    public void onComplete(Task<Void> task) {
        Logger.a("UploadFile", "upload finished");
        if (task.isSuccessful()) {
            boolean deleted = file.delete();
            if (!deleted) {
                Logger.c("UploadFile", "delete file failed");
            }
        } else {
            Logger.b("UploadFile", "upload failed:");
        }
    }
}
