/*
 * Wraps another requestor and changes only the URL of each request. Every get, post and put passes
 * its URL through rewrite, then hands it to the delegate with the headers unchanged, so responses
 * and uploaders come straight from the delegate. forBaseUrl builds the delegate and decides
 * whether to wrap it at all.
 */
package app.dropbox.sync;

import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Sends the SDK's requests to another server: the SDK always builds https://{api,content,notify}
 * .dropboxapi.com/..., and this requestor swaps those hosts for a base URL such as
 * http://127.0.0.1:8089 (the setting dropbox.base.url, read by DropboxClient).
 */
public class HostRewritingRequestor extends HttpRequestor {

    /**
     * A URL is rewritten only when it begins with one of these prefixes followed by a slash. Any
     * other URL passes through unchanged.
     */
    public static final String[] HOSTS = {"https://api.dropboxapi.com", "https://content.dropboxapi.com", "https://notify.dropboxapi.com"};

    public final HttpRequestor delegate;
    public final String baseUrl;

    public HostRewritingRequestor(HttpRequestor delegate, String baseUrl) {
        this.delegate = delegate;
        // One trailing slash is dropped so the kept path, which starts with a slash, joins without
        // a double slash. A null baseUrl throws NullPointerException here, which forBaseUrl avoids
        // by not wrapping.
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    /**
     * The SDK's standard requestor, rewritten to baseUrl unless it is null or empty. Its read
     * timeout is longer than the 30 s long poll, which the default of 20 s would cut off.
     */
    public static HttpRequestor forBaseUrl(String baseUrl) {
        // The two-minute read timeout applies whether or not the requestor is wrapped.
        HttpRequestor standard = new StandardHttpRequestor(StandardHttpRequestor.Config.builder().withReadTimeout(2, TimeUnit.MINUTES).build());
        return baseUrl == null || baseUrl.isEmpty() ? standard : new HostRewritingRequestor(standard, baseUrl);
    }

    public String rewrite(String url) {
        for (String host : HOSTS) {
            // Matching host plus slash keeps a longer host name that merely begins with the same
            // text from being rewritten.
            if (url.startsWith(host + "/")) {
                return baseUrl + url.substring(host.length());
            }
        }
        return url;
    }

    @Override
    public Response doGet(String url, Iterable<Header> headers) throws IOException {
        return delegate.doGet(rewrite(url), headers);
    }

    @Override
    public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
        return delegate.startPost(rewrite(url), headers);
    }

    @Override
    public Uploader startPostInStreamingMode(String url, Iterable<Header> headers) throws IOException {
        return delegate.startPostInStreamingMode(rewrite(url), headers);
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
        return delegate.startPut(rewrite(url), headers);
    }
}
