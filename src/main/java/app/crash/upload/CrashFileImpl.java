/*
 * Finds the app-private .AGConnectCrash directory under getFilesDir, creating it when it is
 * missing, and lists its files, oldest first by modification time when asked.
 */
package app.crash.upload;

import android.content.Context;

import com.huawei.agconnect.common.api.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * default implement
 */
public class CrashFileImpl implements CrashFileAccess {
    /**
     * Returns null when mkdir fails, which also happens when a plain file of that name already
     * exists.
     */
    public final File getCrashDir(Context context) {
        File crashDir = new File(context.getFilesDir(), ".AGConnectCrash");
        if (!crashDir.exists() || !crashDir.isDirectory()) {
            boolean required = crashDir.mkdir();
            if (!required) {
                Logger.b("CrashFileImpl", "create dir failed");
                return null;
            }

        }
        return crashDir;
    }


    public List<File> listCrashFiles(Context context, boolean sort) {
        File dir = getCrashDir(context);
        if (dir == null) {
            return new ArrayList<>(0);
        }
        File[] files = dir.listFiles();
        if (sort) {
            Arrays.sort(files, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    File f1 = (File) o1;
                    File f2 = (File) o2;
                    // Compares by the sign of the difference instead of casting the long
                    // difference to int, which could overflow and give the wrong sign.
                    long diff = f1.lastModified() - f2.lastModified();
                    if (diff == 0) {
                        return 0;
                    }
                    return diff > 0 ? 1 : -1;
                }
            });
        }
        // Arrays.asList is a fixed-size view over the array, so callers can read and index it but
        // cannot add or remove entries.
        return files == null ? Collections.EMPTY_LIST : Arrays.asList(files);
    }
}
