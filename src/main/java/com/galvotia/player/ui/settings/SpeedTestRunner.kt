/*
 * Publishes each measurement and a live gauge value into Compose state while stepping the phase.
 * Any exception, including an empty set of first pings, ends in FAILED and keeps the results set
 * so far.
 */
package com.galvotia.player.ui.settings

import androidx.compose.runtime.MutableState
import kotlin.math.abs

/** Runs the whole test in sequence, updating state as it goes. */
suspend fun runSpeedTest(
    ping: MutableState<Long?>,
    jitter: MutableState<Long?>,
    download: MutableState<Double?>,
    upload: MutableState<Double?>,
    iptvPing: MutableState<Long?>,
    gauge: MutableState<Double>,
    serverUrl: String,
    phase: MutableState<SpeedPhase>,
) {
    // Clears old results so a rerun never shows numbers from the previous test.
    ping.value = null; jitter.value = null; download.value = null
    upload.value = null
    iptvPing.value = null
    gauge.value = 0.0
    runCatching {
        phase.value = SpeedPhase.PING

        val pings = measurePing("https://speed.cloudflare.com/__down?bytes=0", 6)
        if (pings.isEmpty()) throw IllegalStateException("offline")
        // This is the median of the sorted samples; with six samples, index 3 picks the upper of
        // the two middle values.
        ping.value = pings.sorted()[pings.size / 2]
        jitter.value = computeJitter(pings)

        // IPTV server ping, measured before download.
        iptvBase(serverUrl)?.let { base ->
            val iptvPings = measurePing(base, 3)
            if (iptvPings.isNotEmpty()) iptvPing.value = iptvPings.sorted()[iptvPings.size / 2]
        }

        phase.value = SpeedPhase.DOWNLOAD
        download.value = measureDownload { gauge.value = it }
        // Leaves the gauge on the final figure, or on 0.0 if none came back.
        gauge.value = download.value ?: 0.0

        phase.value = SpeedPhase.UPLOAD; gauge.value = 0.0
        upload.value = measureUpload { gauge.value = it }
        gauge.value = upload.value ?: 0.0

        phase.value = SpeedPhase.DONE
    }.onFailure { phase.value = SpeedPhase.FAILED }
}

private fun computeJitter(pings: List<Long>): Long {
    if (pings.size <= 1) return 0
    // Jitter is the mean absolute change between consecutive pings: 20, 30, 25 gives diffs of 10
    // and 5, and toLong truncates 7.5 to 7.
    val diffs = pings.zipWithNext { a, b -> abs(b - a) }
    return diffs.average().toLong()
}
