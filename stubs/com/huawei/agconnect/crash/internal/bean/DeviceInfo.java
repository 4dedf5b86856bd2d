// Stand-in for Huawei AGConnect (com.huawei.agconnect), which no public registry serves.
package com.huawei.agconnect.crash.internal.bean;

import org.json.JSONObject;

/** The device part of a crash event: app version, crash library version and device model. */
public class DeviceInfo {
    private final JSONObject json;

    DeviceInfo(JSONObject json) {
        this.json = json;
    }

    public String getAppver() {
        return json.optString("appver", null);
    }

    public String getLibver() {
        return json.optString("libver", null);
    }

    public String getModel() {
        return json.optString("model", null);
    }
}
