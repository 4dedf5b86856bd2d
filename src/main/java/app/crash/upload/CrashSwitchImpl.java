/*
 * Implements the ICrash switch. enableCrashCollection sets CrashConfig's in-memory flag and saves
 * it under the file and key that CrashConfig reads back. createException always ends by throwing a
 * NullPointerException.
 */
package app.crash.upload;

import android.content.Context;
import android.widget.Toast;

import com.huawei.agconnect.crash.ICrash;
import com.huawei.agconnect.datastore.annotation.DefaultCrypto;

public class CrashSwitchImpl implements ICrash {

    @Override
    public void enableCrashCollection(boolean enabled) {
        CrashConfig.INSTANCE.enableCrashCollection = enabled;
        CrashPrefs.getInstance().prefUtil.put("AGConnectCrash", "enableCrashCollection", Boolean.class,
                CrashConfig.INSTANCE.enableCrashCollection, DefaultCrypto.class);
    }

    /**
     * throw a test exception, warning first if the default CrashHandler is not the AGC one
     *
     * @param context Context
     */
    @Override
    public void createException(Context context) {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Compares class names, not class objects, and only warns before throwing; a null default
        // handler makes this line throw first.
        if (!CrashHandler.class.getName().equals(handler.getClass().getName())) {
            Toast.makeText(context, "The default CrashHandler is not AGC", Toast.LENGTH_SHORT).show();
        }
        throw new NullPointerException("");
    }
}
