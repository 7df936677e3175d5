/*
 * Reports the average megabits per second since startTime every 200 ms, until the deadline passes
 * or the scope is cancelled.
 */
package com.galvotia.player.ui.settings

import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.reportDownloadProgress(
    deadline: Long,
    startTime: Long,
    onProgress: (Double) -> Unit,
    totalBytes: AtomicLong
) {
    if (System.nanoTime() >= deadline || !isActive) return
    delay(200)
    while (true) {
        val elapsedSeconds = (System.nanoTime() - startTime) / 1e9
        if (elapsedSeconds > 0.2) {
            // For example, 25,000,000 bytes after 2 s gives 200,000,000 bits / 2 / 1e6 = 100
            // Mbit/s.
            onProgress((totalBytes.get() * 8.0) / elapsedSeconds / 1e6)
        }
        if (System.nanoTime() >= deadline || !isActive) return
        delay(200)
    }
}
