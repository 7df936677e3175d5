/*
 * Reports the average upload rate in megabits per second every 200 ms, from the shared byte
 * counter, until the deadline or cancellation.
 */
package com.galvotia.player.ui.settings

import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.reportUploadProgress(
    deadline: Long,
    startTime: Long,
    onProgress: (Double) -> Unit,
    totalBytes: AtomicLong
) {
    if (System.nanoTime() >= deadline || !isActive) return
    delay(200)
    while (true) {
        val elapsedSeconds = (System.nanoTime() - startTime) / 1e9
        // Readings from the first 0.2 s are skipped, because such a small divisor would inflate
        // the rate.
        if (elapsedSeconds > 0.2) onProgress((totalBytes.get() * 8.0) / elapsedSeconds / 1e6)
        if (System.nanoTime() >= deadline || !isActive) return
        delay(200)
    }
}
