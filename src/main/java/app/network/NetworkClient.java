/*
 * Holds the three objects it is given, in final fields that keep their constructed values.
 * BackendCall sends its requests through client's newCall.
 */
package app.network;

import android.content.Context;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

/** The HTTP client that the backend calls go through, with the executor they run on. */
public class NetworkClient {
    public final Context context;
    public final OkHttpClient client;
    public final Executor executor;

    public NetworkClient(Context context, OkHttpClient client, Executor executor) {
        this.context = context;
        this.client = client;
        this.executor = executor;
    }
}
