// Stand-in for Huawei AGConnect (com.huawei.agconnect), which no public registry serves.
package com.huawei.agconnect.crash;

import android.content.Context;

/** The crash service's switch: turns crash collection on or off, and throws a test crash. */
public interface ICrash {
    void enableCrashCollection(boolean enabled);

    void createException(Context context);
}
