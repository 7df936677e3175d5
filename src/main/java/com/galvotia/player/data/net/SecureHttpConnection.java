/*
 * Adapts an OkHttp call to the HttpURLConnection API. Request properties collect headers and
 * getOutputStream buffers a body. The first accessor that needs the response runs execute, which
 * sends the request and caches either the Response or the IOException. Later accessors reuse that
 * cached result, so method, headers, timeouts and body must be set before the first response-code,
 * stream or header read. When the device DNS fails, execute may retry through DnsFallback or
 * secure DNS. An HTML answer to a .php URL gets one more attempt.
 */
package com.galvotia.player.data.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import kotlin.ExceptionsKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

/**
 * {@link java.net.HttpURLConnection} implementation that sends requests through the app's HTTP client:
 * honours timeouts, method, headers and body, and retries through secure DNS when the device DNS fails.
 */
final class SecureHttpConnection extends HttpURLConnection {
    /**
     * Keys are stored exactly as passed, so "accept" and "Accept" become separate entries. call
     * copies every value of every key into the request.
     */
    private final LinkedHashMap<String, List<String>> headers = new LinkedHashMap<>();
    /**
     * Created lazily by getOutputStream and read whole by call.
     */
    private ByteArrayOutputStream body;
    /**
     * Once set, every later execute returns it without sending a new request.
     */
    private Response response;
    /**
     * Holds the IOException from a failed fallback path, and later accessors rethrow it instead of
     * sending the request again.
     */
    private IOException failure;

    public SecureHttpConnection(URL url) { super(url); }

    @Override public void connect() { execute(); }

    @Override public void disconnect() {
        // Only a cached response has anything to release, and errors while closing it are ignored.
        try { if (response != null) response.close(); } catch (Throwable ignored) {}
    }

    @Override public boolean usingProxy() { return false; }

    @Override public void addRequestProperty(String key, String value) {
        if (key == null) return;
        // A null value becomes an empty string. Values accumulate under the key, whereas
        // setRequestProperty replaces the whole list.
        headers.computeIfAbsent(key, k -> new ArrayList<>()).add(value != null ? value : "");
    }

    @Override public void setRequestProperty(String key, String value) {
        if (key == null) return;
        headers.put(key, CollectionsKt.mutableListOf(value != null ? value : ""));
    }

    @Override public String getRequestProperty(String key) {
        // Matching ignores case, unlike the map. If several keys differ only in case, the first
        // inserted wins, and only its first value is returned.
        var vs = headers.entrySet().stream().filter(e -> StringsKt.equals(e.getKey(), key, true)).findFirst().map(Map.Entry::getValue).orElse(null);
        return vs != null ? (String) CollectionsKt.firstOrNull(vs) : null;
    }

    @Override public Map<String, List<String>> getRequestProperties() {
        // The map is new, but the value lists are shared with this connection.
        return new LinkedHashMap<>(headers);
    }

    @Override public OutputStream getOutputStream() {
        // This marks the request as having output, which call uses to send a GET with a body as
        // POST. Repeated calls return the same buffer.
        doOutput = true;
        return body != null ? body : (body = new ByteArrayOutputStream());
    }

    @Override public int getResponseCode() { return execute().code(); }
    @Override public String getResponseMessage() { return execute().message(); }
    @Override public String getHeaderField(String key) {
        if (key == null) return null;
        try {
            return execute().header(key);
        } catch (Throwable e) {
            return null;
        }
    }

    @Override public InputStream getInputStream() throws FileNotFoundException {
        var stream = execute();
        // Any status from 400 upward throws, and that body is reachable only through
        // getErrorStream.
        if (stream.code() >= 400) throw new FileNotFoundException(url.toString());
        var b = stream.body();
        return b != null ? b.source().inputStream() : new ByteArrayInputStream(new byte[0]);
    }

    @Override public InputStream getErrorStream() {
        Response stream;
        try {
            stream = execute();
        } catch (Throwable e) {
            stream = null;
        }
        // Only a response of 400 or above yields a stream. A success, a body-less error or a
        // failed execute gives null.
        return stream != null && stream.code() >= 400 ? (stream.body() != null ? stream.body().source().inputStream() : null) : null;
    }

    @Override public long getContentLengthLong() {
        try {
            var b = execute().body();
            return b != null ? b.contentLength() : -1L;
        } catch (Throwable e) {
            return -1L;
        }
    }

    @Override public int getContentLength() {
        var l = getContentLengthLong();
        // Lengths beyond int range report -1, the same as unknown: 3,000,000,000 bytes gives -1.
        return l > Integer.MAX_VALUE ? -1 : (int) l;
    }

    @Override public String getHeaderFieldKey(int n) {
        Response r;
        try {
            r = execute();
        } catch (Throwable e) {
            r = null;
        }
        // An index outside 0..size-1 or a failed execute gives null.
        return r == null ? null : (n >= 0 && n < r.headers().size() ? r.headers().name(n) : null);
    }

    @Override public String getHeaderField(int n) {
        Response r;
        try {
            r = execute();
        } catch (Throwable e) {
            r = null;
        }
        return r == null ? null : (n >= 0 && n < r.headers().size() ? r.headers().value(n) : null);
    }

    @Override public Map<String, List<String>> getHeaderFields() {
        Response s;
        try {
            s = execute();
        } catch (Throwable e) {
            s = null;
        }
        return s == null ? new LinkedHashMap<>() : headersOf(s);
    }

    private Map<String, List<String>> headersOf(Response response) {
        var s = new LinkedHashMap<String, List<String>>();
        var l = response.headers();
        // A case-insensitive set merges "Set-Cookie" and "set-cookie" into one key. Headers.values
        // also matches names case-insensitively, so that key gets every value. Keys come out in
        // alphabetical order, not the order received.
        var names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < l.size(); i++) names.add(l.name(i));
        for (var key : Collections.unmodifiableSet(names)) s.put(key, new ArrayList<>(l.values(key)));
        return s;
    }

    private Response execute() {
        try {
            if (response != null) return response;
            if (failure != null) throw failure;
            var host = url.getHost();
            if (host == null) host = "";
            var urlAddr = url.toString();
            Response resp;
            try {
                resp = call(urlAddr);
            } catch (IOException e1) {
                try {
                    // The error is rethrown unchanged when secure DNS is already active or
                    // DnsFallback.shouldRetry declines this host. Otherwise an unknown-host error
                    // goes straight to secure DNS, and any other error first gets one more
                    // device-DNS attempt.
                    if (SecureDns.INSTANCE.isActive() || !DnsFallback.INSTANCE.shouldRetry(host, e1)) throw e1;
                    resp = DnsFallback.INSTANCE.isUnknownHost(e1) ? executeViaSecureDns(host, urlAddr, e1, "nom introuvable par le DNS de l'appareil") :
                        localThenSecure(host, urlAddr, e1);
                } catch (IOException e2) {
                    // Caching the error means later accessors fail the same way without new
                    // requests.
                    failure = e2;
                    throw e2;
                }
            }
            // An HTML answer to a .php request may be an operator block page: try once more through secure DNS.
            if (!SecureDns.INSTANCE.isActive() && isHtml(resp) && StringsKt.endsWith(StringsKt.substringBefore(urlAddr, '?', urlAddr), ".php", true)) {
                // The retry replaces resp only if its answer is not HTML. Otherwise the retry is
                // ignored and the first HTML response is kept, including when the retry threw.
                if (DnsFallback.INSTANCE.firstTry(host)) {
                    DnsFallback.INSTANCE.use(host);
                    Response g = null;
                    try {
                        g = call(urlAddr);
                    } catch (IOException g1) { }
                    if (g != null && !isHtml(g)) {
                        DnsFallback.INSTANCE.confirm(host, "page de blocage de l'opérateur");
                        try { resp.close(); } catch (Throwable alt) { }
                        resp = g;
                    } else {
                        if (g != null) {
                            try { g.close(); } catch (Throwable alt) { }
                        }
                        DnsFallback.INSTANCE.forget(host);
                    }
                }
            }
            try {
                // After redirects, the final request URL replaces url. If it cannot be parsed, the
                // old URL stays.
                var self = new URL(resp.request().url().toString());
                url = self;
            } catch (Throwable ignored) {}
            connected = true;
            return response = resp;
        } catch (Throwable t) {
            // Lets a checked IOException escape through accessors such as getResponseCode, whose
            // overrides here declare none.
            throw sneakyThrow(t);
        }
    }

    // Retries once with the device DNS before switching to secure DNS.
    private Response localThenSecure(String host, String url, IOException e1) throws IOException {
        try {
            var resp = call(url);
            return resp;
        } catch (IOException e2) {
            // The caller sees the first failure, with the retry's failure attached as suppressed.
            ExceptionsKt.addSuppressed(e1, e2);
            // Secure DNS is tried only when DnsFallback.dnsSuspect reports the host. Otherwise the
            // original error is thrown.
            if (DnsFallback.INSTANCE.dnsSuspect(host)) return executeViaSecureDns(host, url, e1, "DNS de l'appareil différent ou bloqué");
            throw e1;
        }
    }

    private Response executeViaSecureDns(String host, String url, IOException e1, String reason) throws IOException {
        // use(host) runs before the request. confirm(host, reason) runs after a success, and
        // forget(host) after a failure, which then rethrows the original e1 with e2 suppressed.
        DnsFallback.INSTANCE.use(host);
        try {
            var resp = call(url);
            DnsFallback.INSTANCE.confirm(host, reason);
            return resp;
        } catch (IOException e2) {
            DnsFallback.INSTANCE.forget(host);
            ExceptionsKt.addSuppressed(e1, e2);
            throw e1;
        }
    }

    private boolean isHtml(Response response) {
        var ct = response.header("Content-Type");
        // The substring match ignores case, so "text/html; charset=utf-8" counts. A missing
        // Content-Type counts as not HTML.
        return StringsKt.contains(ct != null ? ct : "", "text/html", true);
    }

    private Response call(String url) throws IOException {
        var builder = new Request.Builder();
        builder.url(url);
        var hb = new Headers.Builder();
        // Entries that Headers.Builder rejects, such as names or values with illegal characters,
        // are dropped without error.
        for (var e : headers.entrySet()) for (var v : e.getValue()) try { hb.add(e.getKey(), v); } catch (Throwable ignored) {}
        // Without an explicit User-Agent, the system one is sent.
        if (headers.keySet().stream().noneMatch(k -> StringsKt.equals(k, "User-Agent", true))) {
            var ua = System.getProperty("http.agent");
            if (ua == null) ua = "";
            // Only a non-blank http.agent value is added.
            if (!StringsKt.isBlank(ua)) try { hb.add("User-Agent", ua); } catch (Throwable ignored) {}
        }
        builder.headers(hb.build());
        // A null method falls back to GET, and names are upper-cased, so "post" becomes "POST".
        var method = getRequestMethod() != null ? getRequestMethod().toUpperCase(Locale.ROOT) : "GET";
        var payload = body != null ? body.toByteArray() : null;
        // After getOutputStream and a write, with no setRequestMethod, the method is still GET
        // with a payload, so it is sent as POST.
        if (method.equals("GET") && payload != null && doOutput) method = "POST";
        if (method.equals("GET") || method.equals("HEAD")) {
            // A HEAD request, or a GET without doOutput, does not send any buffered bytes.
            builder.method(method, (RequestBody) null);
        } else {
            var ct = getRequestProperty("Content-Type");
            MediaType mediaType = null;
            if (ct != null) {
                try {
                    mediaType = MediaType.get(ct);
                } catch (IllegalArgumentException e) {
                    // An unparsable Content-Type leaves the body without a media type.
                }
            }
            // Every other method gets a body, which is empty when nothing was written: a DELETE
            // with no output sends zero bytes.
            var bytes = payload != null ? payload : new byte[0];
            Util.checkOffsetAndCount(bytes.length, 0L, bytes.length);
            var requestBody = RequestBody.create(bytes, mediaType, 0, bytes.length);
            builder.method(method, requestBody);
        }
        // The base client is the secure-DNS one while SecureDns is active, and otherwise
        // DnsFallback's. newBuilder derives a per-request client that carries this connection's
        // redirect and timeout settings.
        var client = (SecureDns.INSTANCE.isActive() ? SecureDns.INSTANCE.client() : DnsFallback.INSTANCE.getAutoClient()).newBuilder();
        client.followRedirects(instanceFollowRedirects).followSslRedirects(instanceFollowRedirects);
        // A timeout of 0, which HttpURLConnection treats as infinite, here keeps the base client's
        // timeout.
        if (getConnectTimeout() > 0) client.connectTimeout(getConnectTimeout(), TimeUnit.MILLISECONDS);
        if (getReadTimeout() > 0) client.readTimeout((long) getReadTimeout(), TimeUnit.MILLISECONDS);
        var httpClient = client.build();
        return httpClient.newCall(builder.build()).execute();
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
