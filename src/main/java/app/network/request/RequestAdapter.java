/*
 * Reads the request object's fields by reflection each time toRequest runs, so every call builds a
 * fresh Request from the fields' current values.
 */
package app.network.request;

import app.network.converter.JsonConverter;

import com.huawei.agconnect.https.annotation.Body;
import com.huawei.agconnect.https.annotation.Header;
import com.huawei.agconnect.https.annotation.Url;

import java.lang.reflect.Field;

import okhttp3.Request;

/**
 * Builds a POST from a request object's annotated fields: @Url gives the URL, @Body the JSON
 * body, and each non-null @Header field a header.
 */
public class RequestAdapter<T> {
    private final T request;
    private final JsonConverter converter;

    public RequestAdapter(T request, JsonConverter converter) {
        this.request = request;
        this.converter = converter;
    }

    public Request toRequest() {
        Request.Builder builder = new Request.Builder();
        try {
            // getDeclaredFields gives only the class's own fields, not inherited ones, in no
            // guaranteed order. If two fields carry @Url or @Body, the one read last wins.
            for (Field field : request.getClass().getDeclaredFields()) {
                // Lets private fields be read; without it field.get would throw
                // IllegalAccessException.
                field.setAccessible(true);
                Object value = field.get(request);
                if (field.isAnnotationPresent(Url.class)) {
                    builder.url((String) value);
                } else if (field.isAnnotationPresent(Body.class)) {
                    builder.post(converter.toRequestBody(value));
                } else if (field.isAnnotationPresent(Header.class) && value != null) {
                    builder.addHeader(field.getAnnotation(Header.class).value(), String.valueOf(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // OkHttp's build throws when no URL was set, so a request object needs a non-null @Url
        // field.
        return builder.build();
    }
}
