package app.crash.upload;

import com.huawei.agconnect.datastore.annotation.DefaultCrypto;
import com.huawei.agconnect.datastore.annotation.SharedPreference;

/**
 * Switch config
 */
public class CrashConfig {
    @SharedPreference(fileName = "AGConnectCrash", key = "enableCrashCollection")
    public boolean enableCrashCollection = true;

    public static CrashConfig INSTANCE = new CrashConfig();

    /**
     * Reloads the flag from prefs on every call, using the in-memory value (initially true) as
     * default. It writes and returns INSTANCE's field.
     */
    public boolean isCrashCollectionEnabled() {
        CrashPrefs prefs = CrashPrefs.getInstance();
        INSTANCE.enableCrashCollection = (Boolean) prefs.prefUtil.get("AGConnectCrash", "enableCrashCollection",
                Boolean.class, INSTANCE.enableCrashCollection, DefaultCrypto.class);
        return INSTANCE.enableCrashCollection;
    }
}
