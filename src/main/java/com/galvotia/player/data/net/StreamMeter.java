package com.galvotia.player.data.net;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the total network bytes received by every data source it is attached to. It is never
 * reset.
 */
public final class StreamMeter implements TransferListener {
    public static final StreamMeter INSTANCE = new StreamMeter();
    private static final AtomicLong received = new AtomicLong(0);
    public static final int $stable = 8;

    private StreamMeter() {
    }

    public final long getBytes() {
        return received.get();
    }

    @Override
    public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytes) {
        // Non-network transfers and non-positive counts are ignored.
        if (!isNetwork || bytes <= 0) {
            return;
        }
        received.addAndGet(bytes);
    }

    @Override
    public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
    }

    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
    }

    @Override
    public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
    }
}
