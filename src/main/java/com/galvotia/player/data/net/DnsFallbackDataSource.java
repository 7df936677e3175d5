/*
 * Keeps one active source in current, and read, getUri, getResponseHeaders and close all go to it.
 * open sets current to the primary, to a fresh fallback from makeFallback, or to null after a
 * failed attempt. The path through open depends on DnsFallback.uses(host): those hosts go straight
 * to the fallback and drop back to the primary on a network failure. Other hosts try the primary,
 * may retry it, and then try the fallback, with DnsFallback.remember recording the reason.
 * Transfer listeners are kept in a list, so each new fallback gets all of them before it opens.
 */
package com.galvotia.player.data.net;

import android.net.Uri;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.ExceptionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

/**
 * Opens the stream with the primary source on the device DNS, and switches to the
 * fallback source when the failure points at the device DNS or when a stream URL
 * answers with an HTML block page.
 */
public final class DnsFallbackDataSource implements DataSource {
    public static final int $stable = 8;
    /**
     * Null before open, after close and after a failed attempt; read throws IOException while it
     * is null.
     */
    private DataSource current;
    /**
     * Every listener added so far. The primary receives each one at once, and each fallback
     * instance receives them when it is created.
     */
    private final List<TransferListener> listeners;
    private final Function0<DataSource> makeFallback;
    private final DataSource primary;

    public DnsFallbackDataSource(DataSource dataSource, Function0<DataSource> action0) {
        this.primary = dataSource;
        this.makeFallback = action0;
        this.listeners = new ArrayList();
    }

    /**
     * Used between attempts: it closes whichever source was tried and clears current, ignoring
     * close errors so the original failure is the one that propagates.
     */
    private final void closeCurrent() {
        try {
            DataSource dataSource = this.current;
            if (dataSource != null) {
                dataSource.close();
            }
        } catch (Throwable th) {
        }
        this.current = null;
    }

    /**
     * True when any Content-Type header, matched by name without regard to case, has a value
     * containing text/html in any case, e.g. "Text/HTML; charset=utf-8". An empty map gives false.
     */
    private final boolean isHtml(Map<String, ? extends List<String>> map) {
        Iterable<? extends Map.Entry<String, ? extends List<String>>> iterable = map.entrySet();
        if ((iterable instanceof Collection) && ((Collection) iterable).isEmpty()) {
            return false;
        }
        for (Map.Entry<String, ? extends List<String>> entry : iterable) {
            List<String> list = entry.getValue();
            if ("Content-Type".equalsIgnoreCase(entry.getKey()) && !list.isEmpty()) {
                Iterator<String> it = list.iterator();
                while (it.hasNext()) {
                    String str = it.next();
                    if (StringsKt.contains(str, "text/html", true)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Looks only at the lower-cased path: /live/123.ts and /movie/x.MKV match, but a query such as
     * ?f=.m3u8 does not, because getPath leaves the query out. A null path counts as empty.
     */
    private final boolean looksLikeStream(DataSpec dataSpec) {
        String lowerCase;
        String str = dataSpec.uri.getPath();
        if (str == null) {
            str = "";
        }
        Locale locale = Locale.ROOT;
        lowerCase = str.toLowerCase(locale);
        return StringsKt.contains(lowerCase, "/live/", false) || StringsKt.contains(lowerCase, "/movie/", false) || StringsKt.contains(lowerCase, "/series/", false) || StringsKt.contains(lowerCase, "/timeshift/", false) || StringsKt.endsWith(lowerCase, ".ts", false) || StringsKt.endsWith(lowerCase, ".m3u8", false) || StringsKt.endsWith(lowerCase, ".mp4", false) || StringsKt.endsWith(lowerCase, ".mkv", false);
    }

    /**
     * current is set before open, so closeCurrent can close this fallback if its open throws.
     */
    private final long openFallback(DataSpec dataSpec) throws IOException {
        DataSource dataSource = (DataSource) this.makeFallback.invoke();
        for (TransferListener transferListener : this.listeners) {
            dataSource.addTransferListener(transferListener);
        }
        this.current = dataSource;
        return dataSource.open(dataSpec);
    }

    @Override // androidx.media3.datasource.DataSource
    public void addTransferListener(TransferListener transferListener) {
        // The list lets fallbacks created later receive this listener too.
        this.primary.addTransferListener(transferListener);
        this.listeners.add(transferListener);
    }

    @Override // androidx.media3.datasource.DataReader
    public void close() throws IOException {
        // current is cleared before the close, so it stays null even if close throws.
        DataSource dataSource = this.current;
        this.current = null;
        if (dataSource != null) {
            dataSource.close();
        }
    }

    @Override // androidx.media3.datasource.DataSource
    public Map<String, List<String>> getResponseHeaders() {
        Map<String, List<String>> responseHeaders;
        DataSource dataSource = this.current;
        // Returns an empty map, never null, when no source is active.
        return (dataSource == null || (responseHeaders = dataSource.getResponseHeaders()) == null) ? MapsKt.emptyMap() : responseHeaders;
    }

    @Override // androidx.media3.datasource.DataSource
    public Uri getUri() {
        DataSource dataSource = this.current;
        if (dataSource != null) {
            return dataSource.getUri();
        }
        return null;
    }

    @Override // androidx.media3.datasource.DataSource
    public long open(DataSpec dataSpec) throws IOException {
        long open;
        Uri uri = dataSpec.uri;
        String host = uri.getHost();
        // A URI without a host uses the empty string as its DnsFallback key.
        if (host == null) {
            host = "";
        }
        DnsFallback dnsFallback = DnsFallback.INSTANCE;
        if (dnsFallback.uses(host)) {
            try {
                return openFallback(dataSpec);
            } catch (IOException e) {
                // Only an error that DnsFallback counts as a network failure leads back to the
                // primary; any other error propagates unchanged.
                if (!dnsFallback.isNetworkFailure(e)) {
                    throw e;
                }
                closeCurrent();
                // The host is forgotten before the primary is tried, and an error from that
                // primary open propagates uncaught.
                dnsFallback.forget(host);
                DataSource dataSource = this.primary;
                this.current = dataSource;
                return dataSource.open(dataSpec);
            }
        } else {
            try {
                DataSource dataSource = this.primary;
                this.current = dataSource;
                open = dataSource.open(dataSpec);
            } catch (IOException error) {
                // The fallback path is taken on a network failure, or on a broad network failure
                // when firstTry(host) holds; any other error is rethrown.
                if (!dnsFallback.isNetworkFailure(error) && (!dnsFallback.isBroadNetworkFailure(error) || !dnsFallback.firstTry(host))) {
                    throw error;
                }
                closeCurrent();
                // The unknown-host result decides whether the primary is retried first and which
                // reason is remembered.
                boolean isUnknownHost = dnsFallback.isUnknownHost(error);
                if (!isUnknownHost) {
                    // The name resolved: retry once on the device DNS before trying the fallback.
                    try {
                        DataSource retrySource = this.primary;
                        this.current = retrySource;
                        return retrySource.open(dataSpec);
                    } catch (IOException retryError) {
                        closeCurrent();
                        // The retry error is attached to the first error, and that first error is
                        // the one thrown if the fallback is skipped or fails.
                        ExceptionsKt.addSuppressed(error, retryError);
                        // If the retry fails and dnsSuspect(host) is false, the fallback is not
                        // tried.
                        if (!dnsFallback.dnsSuspect(host)) {
                            throw error;
                        }
                    }
                }
                try {
                    long openFallback = openFallback(dataSpec);
                    // remember runs only after the fallback has opened, so a failed fallback
                    // records nothing for the host.
                    dnsFallback.remember(host, isUnknownHost ? "nom introuvable par le DNS de l'appareil" : "DNS de l'appareil diff\u00e9rent ou bloqu\u00e9");
                    return openFallback;
                } catch (IOException fallbackError) {
                    closeCurrent();
                    ExceptionsKt.addSuppressed(error, fallbackError);
                    throw error;
                }
            }
            // A successful primary open can still be replaced: on a stream-like path whose
            // response is HTML, and when firstTry(host) holds, a separate fallback is opened
            // beside the primary.
            if (looksLikeStream(dataSpec)) {
                Map<String, List<String>> responseHeaders = this.primary.getResponseHeaders();
                if (isHtml(responseHeaders) && dnsFallback.firstTry(host)) {
                    // This fallback is not opened through openFallback, so current stays the
                    // primary until the fallback proves it does not serve HTML.
                    DataSource fallbackSource = (DataSource) this.makeFallback.invoke();
                    for (TransferListener transferListener : this.listeners) {
                        fallbackSource.addTransferListener(transferListener);
                    }
                    Long l;
                    try {
                        l = fallbackSource.open(dataSpec);
                    } catch (IOException e) {
                        try {
                            fallbackSource.close();
                        } catch (Throwable th) {
                        }
                        // A failed fallback open leaves the primary's result in place.
                        l = null;
                    }
                    if (l != null) {
                        long longValue = l.longValue();
                        Map<String, List<String>> fallbackHeaders = fallbackSource.getResponseHeaders();
                        if (!isHtml(fallbackHeaders)) {
                            try {
                                // The primary is closed only once the fallback is known to serve
                                // something other than HTML, and current then switches to the
                                // fallback.
                                this.primary.close();
                            } catch (Throwable th) {
                            }
                            this.current = fallbackSource;
                            dnsFallback.remember(host, "page de blocage de l'op\u00e9rateur");
                            return longValue;
                        }
                        // If the fallback also serves HTML, it is closed and the primary's open
                        // result is returned.
                        try {
                            fallbackSource.close();
                        } catch (Throwable th) {
                        }
                    }
                }
            }
            return open;
        }
    }

    @Override // androidx.media3.datasource.DataReader
    public int read(byte[] bArr, int i, int i2) throws IOException {
        DataSource dataSource = this.current;
        if (dataSource != null) {
            return dataSource.read(bArr, i, i2);
        }
        throw new IOException("DataSource not opened");
    }
}
