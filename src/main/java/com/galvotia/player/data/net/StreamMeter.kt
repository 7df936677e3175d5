package com.galvotia.player.data.net

import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener

import java.util.concurrent.atomic.AtomicLong

/**
 * Counts the total network bytes received by every data source it is attached to. It is never
 * reset.
 */
object StreamMeter : TransferListener {
    private val received = AtomicLong(0)

    val bytes: Long
        get() = received.get()

    override fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean, bytes: Int) {
        // Non-network transfers and non-positive counts are ignored.
        if (!isNetwork || bytes <= 0) {
            return
        }
        received.addAndGet(bytes.toLong())
    }

    override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
    }

    override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
    }

    override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
    }
}
