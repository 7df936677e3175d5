/*
 * Streams download bodies in a loop until the nanoTime deadline passes or the scope is cancelled,
 * adding each chunk's byte count to an AtomicLong so other coroutines can read the running total.
 */
package com.galvotia.player.ui.settings

import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.downloadWorker(deadline: Long, totalBytes: AtomicLong) = runCatching {
    while (System.nanoTime() < deadline && isActive) {
        val connection = openConnection("https://speed.cloudflare.com/__down?bytes=50000000", 10_000)
        connection.getInputStream().use { input ->
            val buffer = ByteArray(64 * 1024)
            while (System.nanoTime() < deadline && isActive) {
                val read = input.read(buffer)
                // At the end of one body, the outer loop opens a fresh connection.
                if (read < 0) break
                totalBytes.addAndGet(read.toLong())
            }
        }
        connection.disconnect()
    }
}
