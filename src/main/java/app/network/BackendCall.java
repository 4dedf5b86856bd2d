/*
 * Runs one HTTP exchange synchronously on whatever thread calls it and reads the whole body as
 * text. A 2xx outcome becomes a BackendResponse; anything else becomes a BackendException.
 */
package app.network;

import app.network.request.RequestAdapter;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.Response;

/**
 * Sends the adapted request. An unreachable server gives a BackendException with networkError,
 * an answer other than 2xx one without.
 */
public class BackendCall implements Callable<BackendResponse> {
    private final NetworkClient client;
    private final RequestAdapter<?> adapter;

    public BackendCall(NetworkClient client, RequestAdapter<?> adapter) {
        this.client = client;
        this.adapter = adapter;
    }

    @Override
    public BackendResponse call() throws BackendException {
        try (Response response = client.client.newCall(adapter.toRequest()).execute()) {
            // The body is read before the status check so that an error carries the server's text.
            // A missing body becomes an empty string.
            String body = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new BackendException(false, new IOException("HTTP " + response.code() + ": " + body));
            }
            return new BackendResponse(response.code(), body);
        } catch (IOException e) {
            // Any I/O failure, whether in execute or while reading the body, counts as a network
            // error. The exception thrown for a bad status is not an IOException, so it passes by
            // this catch.
            throw new BackendException(true, e);
        }
    }
}
