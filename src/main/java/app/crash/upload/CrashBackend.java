package app.crash.upload;

import a.g.d.a.e_2;
import a.g.d.a.f_2;
import a.g.d.a.g_2;
import a.g.d.a.h_2;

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

import j.a0;
import j.e0;
import j.f0;
import j.u;
import j.v;
import j.x;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.zip.Deflater;

import k.o;
import k.r;

/**
 *  Upload Crash to Collector
 *
 */
public class CrashBackend {

    public static final JsonConverter converter = new JsonConverter();

    /**
     * A single thread, so the success and failure callbacks of all uploads run one at a time.
     */
    public static final Executor callbackExecutor = Executors.newSingleThreadExecutor();

    public static CrashBackend instance = new CrashBackend();

    /**
     * Reassigned by ClientTokenHandler before every upload. uploadToCollector indexes whatever
     * list is current when it is called.
     */
    public List<String> collectorUrls = Collections.EMPTY_LIST;

    /**
     * Writes the wrapped body into buffer once, in the constructor. a() reports buffer.b, and e()
     * replays the buffered bytes instead of writing the body again.
     */
    public static class BufferedRequestBody extends e0
    {
        public e0 body = null;

        public k.e_2 buffer = null;

        public BufferedRequestBody(e0 body) throws IOException {
            this.body = body;
            buffer = new k.e_2();
            body.e(buffer);
        }

        @Override
        public long a() {
            return buffer.b;
        }

        @Override
        public v b() {
            return body.b();
        }

        @Override
        public void e(k.f_2 sink) throws IOException {
            sink.y(buffer.c0());
        }
    }

    /**
     * a() returns -1. DeflateInterceptor always wraps this in BufferedRequestBody, which runs e()
     * once up front.
     */
    public static class DeflateRequestBody extends e0
    {
        /**
         * Each instance is written once by BufferedRequestBody's constructor. The Deflater is not
         * reset between writes.
         */
        public final Deflater deflater = new Deflater();

        public final e0 body;

        public DeflateRequestBody(e0 body)
        {
            this.body = body;
        }

        @Override
        public long a() {
            return -1;
        }

        /**
         * Ignores the wrapped body's b() value and always reports "application/json".
         */
        @Override
        public v b() {
            return v.d("application/json");
        }

        @Override
        public void e(k.f_2 sink) throws IOException {
            k.i_2 iDeflaterSink = new k.i_2(sink,deflater);
            java.util.logging.Logger logger = o.a_5;
            r gzipSink = new r(iDeflaterSink);
            this.body.e(gzipSink);
            gzipSink.close();
        }
    }

    /**
     * Sets Content-Encoding to the literal "deflater" and swaps in the compressed, pre-buffered
     * body under the same method.
     */
    public static class DeflateInterceptor implements u {

        @Override
        public f0 intercept(u.a_2 interceptorChain) throws IOException {
            // Casts the chain to j.k0.g.f_2, so any other chain implementation throws
            // ClassCastException.
            final a0 originalRequest = ((j.k0.g.f_2) interceptorChain).f;
            Objects.requireNonNull(originalRequest);
            a0.a_2 requestBuilder = new a0.a_2(originalRequest);
            requestBuilder.b("Content-Encoding", "deflater");
            String method = originalRequest.b;
            e0 body = originalRequest.d_3;
            e0 compressedBody = new DeflateRequestBody(body); //compress the body
            requestBuilder.d(method, new BufferedRequestBody(compressedBody));
            a0 newRequest = requestBuilder.a();
            j.k0.g.f_2 chain  = (j.k0.g.f_2)interceptorChain;
            // Proceeds with the new request, passing the chain's b, c and d fields through
            // unchanged.
            f0 response = chain.b(newRequest,chain.b,chain.c,chain.d);
            return response;
        }
    }

    public static class HostRewriteInterceptor implements u
    {

        public String host;

        public HostRewriteInterceptor(String host) {
            this.host = host;
        }
        @Override
        public f0 intercept(u.a_2 chain) throws IOException {
            String originUrl = ((j.k0.g.f_2)chain).f.a_5.a_5 + "://"+((j.k0.g.f_2)chain).f.a_5.d;
            String hostUrl = "https://"+host;
            String newUrl = ((j.k0.g.f_2)chain).f.a_5.i.replace(originUrl, hostUrl);
            a0.a_2 requestBuilder = new a0.a_2(((j.k0.g.f_2)chain).f);
            requestBuilder.e(newUrl);
            a0 newRequest = requestBuilder.a();
            j.k0.g.f_2 chainNew  = (j.k0.g.f_2)chain;
            return chainNew.b(newRequest,chainNew.b,chainNew.c,chainNew.d);
        }
    }

    /**
     * Tries collectorUrls[index] with a client built for this attempt. Retries reuse taskSource,
     * so every attempt settles the same returned task.
     */
    public final g_2<Void> uploadToCollector(final int index, final Context context, CrashUploadRequest request, final h_2<Void> taskSource)
    {
        final String url = collectorUrls.get(index);
        x.b builder = new x.b();
        builder.a(new HostRewriteInterceptor(url));
        builder.a(new DeflateInterceptor());
        x client = new x(builder);

        Executor executor = ((BackendService.Impl) BackendService.INSTANCE).executor;
        RequestAdapter requestConverter = new RequestAdapter<>(request, CrashBackend.converter);
        NetworkClient service = new NetworkClient(context, client, executor);
        BackendCall sendCrashProcess = new BackendCall(service, requestConverter);
        g_2 serviceTask = null;
        serviceTask = a.g.d.a.j_2.a_5.a(executor, sendCrashProcess);
        serviceTask.f(callbackExecutor, new f_2<BackendResponse>() {
            @Override
            public void onSuccess(BackendResponse response) {
                taskSource.a.o(null);
            }
        });
        serviceTask.d(callbackExecutor, new e_2() {
            @Override
            public void onFailure(Exception e) {
                // Codes: 1 for a network error, 0 for any other backend error, 2 for a non-backend
                // exception.
                UploadException result;
                if (e instanceof BackendException) {
                    BackendException netExcption = (BackendException) e;
                    if (netExcption.networkError) {
                        if (netExcption.error instanceof UnknownHostException) {

                            // Only an unknown host moves on to the next collector. Other network
                            // errors, or an unknown host on the last entry, end the upload.
                            int next = index + 1;
                            if (next < collectorUrls.size()) {
                                Logger.b("CrashBackend", new StringBuilder().append("UnknownHostException:").append(url).toString());
                                uploadToCollector(next, context, request, taskSource);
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
                // Every path except the retry ends here. The retry returns early, so taskSource is
                // settled only once.
                taskSource.a.n(result);
            }
        });
        return taskSource.a;
    }
}
