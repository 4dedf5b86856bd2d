/*
 * Sends one crash request to a collector host and moves on to the next host in collectorUrls when
 * the host cannot be resolved. Each attempt builds a fresh OkHttp client. Its interceptors run in
 * the order added: first the request's scheme and host are rewritten to the current collector,
 * then the body is deflated and buffered so its length is known. The call runs on BackendService's
 * executor, and its outcome completes the caller's TaskCompletionSource on a single-threaded
 * callback executor. The same source is passed through each retry, so the returned task completes
 * once, for the last host tried.
 */
package app.crash.upload;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.Tasks;

import android.content.Context;
import android.util.Log;

import app.exception.BackendUploadException;
import app.exception.GeneralUploadException;
import app.exception.UploadException;
import app.network.BackendCall;
import app.network.BackendException;
import app.network.BackendResponse;
import app.network.BackendService;
import app.network.NetworkClient;
import app.network.converter.JsonConverter;
import app.network.request.RequestAdapter;

import com.huawei.agconnect.common.api.Logger;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.zip.Deflater;

import okio.Buffer;
import okio.BufferedSink;
import okio.DeflaterSink;
import okio.Okio;

/**
 *  Upload Crash to Collector
 *
 */
public class CrashBackend {

    /**
     * Shared by every RequestAdapter built in uploadToCollector.
     */
    public static final JsonConverter converter = new JsonConverter();

    /**
     * Runs every success and failure listener one at a time, so a retry started from onFailure is
     * set up on this thread.
     */
    public static final Executor callbackExecutor = Executors.newSingleThreadExecutor();

    /**
     * Shared instance whose collectorUrls ClientTokenHandler replaces before each upload starts.
     */
    public static CrashBackend instance = new CrashBackend();

    /**
     * Stays empty until ClientTokenHandler loads the config, and uploadToCollector indexes it
     * directly.
     */
    public List<String> collectorUrls = Collections.EMPTY_LIST;

    /**
     * Writes the wrapped body into buffer once, in the constructor. contentLength() reports the
     * buffer's size, and writeTo() replays the buffered bytes instead of writing the body again.
     */
    public static class BufferedRequestBody extends RequestBody
    {
        public RequestBody body = null;

        public Buffer buffer = null;

        /**
         * The wrapped body's writeTo runs here, so an IOException from it, such as one from the
         * deflate step, surfaces while the interceptor rebuilds the request.
         */
        public BufferedRequestBody(RequestBody body) throws IOException {
            this.body = body;
            buffer = new Buffer();
            body.writeTo(buffer);
        }

        @Override
        public long contentLength() {
            return buffer.size();
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // snapshot copies the bytes without draining buffer, so every call to writeTo sends
            // the same bytes.
            sink.write(buffer.snapshot());
        }
    }

    /**
     * contentLength() returns -1. DeflateInterceptor always wraps this in BufferedRequestBody, which
     * runs writeTo() once up front.
     */
    public static class DeflateRequestBody extends RequestBody
    {
        /**
         * Uses the default compression level, and DeflaterSink writes through it into the target
         * sink.
         */
        public final Deflater deflater = new Deflater();

        public final RequestBody body;

        public DeflateRequestBody(RequestBody body)
        {
            this.body = body;
        }

        @Override
        public long contentLength() {
            return -1;
        }

        /**
         * Ignores the wrapped body's contentType() and always reports "application/json".
         */
        @Override
        public MediaType contentType() {
            return MediaType.parse("application/json");
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            DeflaterSink iDeflaterSink = new DeflaterSink(sink,deflater);
            BufferedSink gzipSink = Okio.buffer(iDeflaterSink);
            this.body.writeTo(gzipSink);
            // Closing finishes the deflate stream and flushes its final bytes into sink; without
            // it the compressed output would be incomplete.
            gzipSink.close();
        }
    }

    /**
     * Replaces the request body with its deflated, pre-buffered form and adds a Content-Encoding
     * header, keeping the method unchanged.
     */
    public static class DeflateInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain interceptorChain) throws IOException {
            final Request originalRequest = interceptorChain.request();
            // Throws NullPointerException if the chain has no request.
            Objects.requireNonNull(originalRequest);
            Request.Builder requestBuilder = originalRequest.newBuilder();
            requestBuilder.addHeader("Content-Encoding", "deflater");
            String method = originalRequest.method();
            RequestBody body = originalRequest.body();
            RequestBody compressedBody = new DeflateRequestBody(body); //compress the body
            // BufferedRequestBody compresses at this point, so the request sent reports a fixed
            // length instead of the -1 from DeflateRequestBody.
            requestBuilder.method(method, new BufferedRequestBody(compressedBody));
            Request newRequest = requestBuilder.build();
            Response response = interceptorChain.proceed(newRequest);
            return response;
        }
    }

    /**
     * Points each request at one collector entry by swapping the scheme and host prefix of the URL
     * string, keeping the path and query.
     */
    public static class HostRewriteInterceptor implements Interceptor
    {

        public String host;

        public HostRewriteInterceptor(String host) {
            this.host = host;
        }
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            String originUrl = chain.request().url().scheme() + "://"+chain.request().url().host();
            // A collector entry with its own scheme (e.g. http://127.0.0.1:8080) keeps it.
            String hostUrl = host.contains("://") ? host : "https://"+host;
            String newUrl = chain.request().url().toString().replace(originUrl, hostUrl);
            Request.Builder requestBuilder = chain.request().newBuilder();
            requestBuilder.url(newUrl);
            Request newRequest = requestBuilder.build();
            return chain.proceed(newRequest);
        }
    }

    /**
     * Tries collectorUrls.get(index) and completes taskSource. index must lie within
     * collectorUrls; ClientTokenHandler starts at 0 after checking there are 1 to 10 entries.
     */
    public final Task<Void> uploadToCollector(final int index, final Context context, CrashUploadRequest request, final TaskCompletionSource<Void> taskSource)
    {
        final String url = collectorUrls.get(index);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new HostRewriteInterceptor(url));
        builder.addInterceptor(new DeflateInterceptor());
        OkHttpClient client = builder.build();

        // Casts to the Impl type so that its executor runs the call and is also given to
        // NetworkClient.
        Executor executor = ((BackendService.Impl) BackendService.INSTANCE).executor;
        RequestAdapter requestConverter = new RequestAdapter<>(request, CrashBackend.converter);
        NetworkClient service = new NetworkClient(context, client, executor);
        BackendCall sendCrashProcess = new BackendCall(service, requestConverter);
        Task<BackendResponse> serviceTask = null;
        serviceTask = Tasks.callInBackground(executor, sendCrashProcess);
        serviceTask.addOnSuccessListener(callbackExecutor, new OnSuccessListener<BackendResponse>() {
            @Override
            public void onSuccess(BackendResponse response) {
                // Any successful response completes the task with null, and the response body is
                // not inspected.
                taskSource.setResult(null);
            }
        });
        serviceTask.addOnFailureListener(callbackExecutor, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A BackendException with a network error maps to code 1 and any other
                // BackendException to code 0. Any other exception maps to code 2, and each result
                // carries the stack trace text.
                UploadException result;
                if (e instanceof BackendException) {
                    BackendException netExcption = (BackendException) e;
                    if (netExcption.networkError) {
                        if (netExcption.error instanceof UnknownHostException) {

                            // Only an unknown host moves on to the next entry. With three entries,
                            // failures at 0 and 1 retry at 1 and 2; a failure at 2 falls through
                            // to code 1.
                            int next = index + 1;
                            if (next < collectorUrls.size()) {
                                Logger.b("CrashBackend", new StringBuilder().append("UnknownHostException:").append(url).toString());
                                uploadToCollector(next, context, request, taskSource);
                                // Returns without completing taskSource, leaving it for the retry
                                // to complete.
                                return;
                            }
                        }
                        result = new BackendUploadException(Log.getStackTraceString(e), 1);
                        Logger.b("CrashBackend", new StringBuilder().append("AGCNetworkException:").append(url).toString());

                    } else {
                        result = new BackendUploadException(Log.getStackTraceString(e), 0);
                    }
                } else {
                    result = new GeneralUploadException(Log.getStackTraceString(e), 2);
                }
                taskSource.setException(result);
            }
        });
        return taskSource.getTask();
    }
}
