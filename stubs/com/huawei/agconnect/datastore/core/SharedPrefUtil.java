// Stand-in for Huawei AGConnect (com.huawei.agconnect), which no public registry serves.
package com.huawei.agconnect.datastore.core;

import android.content.Context;
import android.content.SharedPreferences;

/** Typed values in named SharedPreferences files of the context given to init. */
public class SharedPrefUtil {
    private static SharedPrefUtil instance;
    private final Context context;

    private SharedPrefUtil(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        instance = new SharedPrefUtil(context.getApplicationContext());
    }

    public static synchronized SharedPrefUtil getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SharedPrefUtil.init was not called");
        }
        return instance;
    }

    public Object get(String fileName, String key, Class<?> type, Object defaultValue, Class<?> crypto) {
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (!prefs.contains(key)) {
            return defaultValue;
        }
        if (type == Boolean.class) {
            return prefs.getBoolean(key, false);
        }
        return prefs.getString(key, null);
    }

    public void put(String fileName, String key, Class<?> type, Object value, Class<?> crypto) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        if (type == Boolean.class) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
