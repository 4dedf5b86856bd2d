/*
 * Loads the JSON asset on the first fromContext call and keeps it for the whole process; later
 * calls ignore their context. A read or parse failure leaves an empty object, so every lookup then
 * returns null instead of throwing.
 */
package app.config;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The services settings in the asset agconnect-services.json, read once. getString takes a path
 * such as "client/app_id".
 */
public class ServicesConfig {
    private static ServicesConfig instance;

    private final JSONObject json;

    private ServicesConfig(JSONObject json) {
        this.json = json;
    }

    public static synchronized ServicesConfig fromContext(Context context) {
        if (instance == null) {
            JSONObject json;
            try (InputStream in = context.getAssets().open("agconnect-services.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // The loop stops when read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                json = new JSONObject(out.toString("UTF-8"));
            } catch (IOException | JSONException e) {
                json = new JSONObject();
            }
            instance = new ServicesConfig(json);
        }
        return instance;
    }

    /** Returns null when a step of the path is missing. */
    public String getString(String path) {
        JSONObject node = json;
        // "client/api_key" splits into two keys: the loop descends into "client", and the last key
        // is read from that object. A path without a slash skips the loop and reads the top level.
        String[] keys = path.split("/");
        for (int i = 0; i < keys.length - 1; i++) {
            node = node.optJSONObject(keys[i]);
            if (node == null) {
                return null;
            }
        }
        // With a null fallback, a missing final key gives null rather than an empty string.
        return node.optString(keys[keys.length - 1], null);
    }
}
