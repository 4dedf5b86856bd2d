/*
 * String.valueOf sends a null body as the text null. The media type marks the bytes as UTF-8 JSON.
 */
package app.network.converter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** Turns a request body object into a JSON request body (the object's JSON text, its toString). */
public class JsonConverter {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public RequestBody toRequestBody(Object body) {
        return RequestBody.create(JSON, String.valueOf(body));
    }
}
