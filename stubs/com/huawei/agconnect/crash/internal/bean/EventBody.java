// Stand-in for Huawei AGConnect (com.huawei.agconnect), which no public registry serves.
package com.huawei.agconnect.crash.internal.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stored crash report: {"header":{"requestid":..},"event":{"deviceInfo":{..},..}}. toString
 * gives the JSON it was read from, which is what is uploaded.
 */
public class EventBody {
    private final JSONObject json;

    private EventBody(JSONObject json) {
        this.json = json;
    }

    /** Returns null for text that is not a report with a header and an event with device info. */
    public static EventBody creatByJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            json.getJSONObject("header");
            json.getJSONObject("event").getJSONObject("deviceInfo");
            return new EventBody(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public Header getHeader() {
        return new Header(json.optJSONObject("header"));
    }

    public Event getEvent() {
        return new Event(json.optJSONObject("event"));
    }

    @Override
    public String toString() {
        return json.toString();
    }

    public static class Header {
        private final JSONObject json;

        Header(JSONObject json) {
            this.json = json;
        }

        public String getRequestid() {
            return json.optString("requestid", null);
        }
    }

    public static class Event {
        private final JSONObject json;

        Event(JSONObject json) {
            this.json = json;
        }

        public DeviceInfo getDeviceInfo() {
            return new DeviceInfo(json.optJSONObject("deviceInfo"));
        }
    }
}
