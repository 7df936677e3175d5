/*
 * Repeatedly POSTs fixed-size bodies to an upload endpoint until the nanoTime deadline passes or
 * the scope is cancelled, adding the bytes it writes in time to the shared counter; any exception
 * ends the loop as a failed Result.
 */
package com.galvotia.player.ui.settings

import java.io.OutputStream
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.uploadWorker(
    deadline: Long, chunk: ByteArray, total: AtomicLong,
): Result<Unit> = runCatching {
    while (System.nanoTime() < deadline && isActive) {
        val conn = openConnection("https://speed.cloudflare.com/__up", 10000)
        try {
            conn.requestMethod = "POST"
            conn.doOutput = true
            // Each body is declared as exactly eight chunks, so a 65536-byte chunk gives 524288
            // bytes.
            conn.setFixedLengthStreamingMode(chunk.size * 8)
            conn.setRequestProperty("Content-Type", "application/octet-stream")
            conn.outputStream.use { out: OutputStream ->
                repeat(8) {
                    // Past the deadline, each remaining chunk is still written so the body reaches
                    // its declared length, but it is not added to total.
                    if (System.nanoTime() >= deadline) { out.write(chunk); return@repeat }
                    out.write(chunk)
                    total.addAndGet(chunk.size.toLong())
                }
            }
            // Drain the response; failures reading it are ignored.
            runCatching { conn.inputStream.use { it.readBytes() } }
        } finally {
            conn.disconnect()
        }
    }
}
