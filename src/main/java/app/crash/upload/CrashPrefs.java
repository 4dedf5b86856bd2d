/*
 * Creates one shared holder for the SharedPrefUtil instance on first use; getInstance is
 * synchronized so concurrent first calls don't each create one.
 */
package app.crash.upload;

import com.huawei.agconnect.datastore.core.SharedPrefUtil;

public class CrashPrefs {

    public static CrashPrefs INSTANCE;

    public SharedPrefUtil prefUtil;

    public CrashPrefs() {
        prefUtil = SharedPrefUtil.getInstance();
    }

    public static synchronized CrashPrefs getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CrashPrefs();
        }
        return INSTANCE;
    }
}
