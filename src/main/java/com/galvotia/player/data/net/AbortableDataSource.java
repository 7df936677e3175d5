/*
 * Wraps another DataSource and decides on each open whether the request carries a Connection:
 * close header. Only those opens are registered with the LiveConnections owner, and the
 * registration is removed on close or when open throws. aborted and live are volatile, so a value
 * written by abort on one thread is seen by read and close on another.
 */
package com.galvotia.player.data.net;

import android.net.Uri;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A [DataSource] that can be force-closed even while a [read] is parked on a live
 * connection. Connections opened with `Connection: close` are registered with
 * [LiveConnections] so they can be cut with [abort], which closes the underlying
 * source; reads after that are refused.
 */
public final class AbortableDataSource implements DataSource {
    public static final int $stable = 8;
    private volatile boolean aborted;
    private final DataSource base;
    private volatile boolean live;
    private final LiveConnections owner;

    public AbortableDataSource(DataSource dataSource, LiveConnections liveConnections) {
        this.base = dataSource;
        this.owner = liveConnections;
    }

    /**
     * The flag is set before the close, so any read that starts after this call throws; errors
     * from closing are ignored.
     */
    public final void abort() {
        this.aborted = true;
        try {
            this.base.close();
        } catch (Throwable th) {
        }
    }

    @Override // androidx.media3.datasource.DataSource
    public void addTransferListener(TransferListener transferListener) {
        this.base.addTransferListener(transferListener);
    }

    @Override // androidx.media3.datasource.DataReader
    public void close() throws IOException {
        // Only an instance that open registered is removed from the owner.
        if (this.live) {
            this.owner.remove$app(this);
        }
        // After an abort, base has already been closed once, so errors from closing it again are
        // ignored; without an abort they propagate.
        if (this.aborted) {
            try {
                this.base.close();
                return;
            } catch (Throwable th) {
                return;
            }
        }
        this.base.close();
    }

    @Override // androidx.media3.datasource.DataSource
    public Map<String, List<String>> getResponseHeaders() {
        Map<String, List<String>> responseHeaders = this.base.getResponseHeaders();
        return responseHeaders;
    }

    @Override // androidx.media3.datasource.DataSource
    public Uri getUri() {
        return this.base.getUri();
    }

    @Override // androidx.media3.datasource.DataSource
    public long open(DataSpec dataSpec) throws IOException {
        boolean z;
        // Each open clears an earlier abort, so the source can be opened again after being cut.
        this.aborted = false;
        Map<String, String> map = dataSpec.httpRequestHeaders;
        if (map.isEmpty()) {
            z = false;
        } else {
            Iterator it = map.entrySet().iterator();
            while (true) {
                if (!it.hasNext()) {
                    z = false;
                    break;
                } else {
                    Map.Entry entry = (Map.Entry) it.next();
                    Object key = entry.getKey();
                    Object value = entry.getValue();
                    // Names and values compare case-insensitively, but the value must be exactly
                    // close: "Connection: CLOSE" matches, while "keep-alive, close" does not.
                    if (((String) key).equalsIgnoreCase("Connection") && ((String) value).equalsIgnoreCase("close")) {
                        z = true;
                        break;
                    }
                }
            }
        }
        this.live = z;
        if (z) {
            // The source is registered before base.open, so abort can also cut a connection that
            // is still being set up.
            this.owner.add$app(this);
        }
        try {
            return this.base.open(dataSpec);
        } catch (IOException e) {
            // When open throws IOException, the registration is undone before the exception is
            // rethrown.
            if (this.live) {
                this.owner.remove$app(this);
            }
            throw e;
        }
    }

    @Override // androidx.media3.datasource.DataReader
    public int read(byte[] bArr, int i, int i2) throws IOException {
        // Once aborted, every read fails until the next open clears the flag.
        if (!this.aborted) {
            return this.base.read(bArr, i, i2);
        }
        throw new IOException("live connection closed");
    }
}
