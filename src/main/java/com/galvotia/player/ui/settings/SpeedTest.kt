/*
 * Measures connection quality and shows the results in a dialog. measurePing times whole HTTP
 * request cycles. measureDownload and measureUpload each run WORKERS parallel jobs until a shared
 * deadline PHASE_SECONDS away, and all jobs add their bytes to one AtomicLong, which is also
 * handed to a reporter coroutine along with onProgress. mbps turns that total into a rate over the
 * real elapsed time. Every connection goes through openConnection, so the galvotia.speedtest.url
 * system property can redirect any address on the speed host. SpeedTestDialog keeps each result in
 * Compose state, passes those holders to runSpeedTest, and restarts the test by changing a run
 * counter that keys its LaunchedEffect.
 */
package com.galvotia.player.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.HideSystemBarsInDialog
import com.galvotia.player.ui.theme.LivaColors
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The speed test host the code names; the galvotia.speedtest.url setting points it elsewhere. */
private const val SPEED_HOST = "https://speed.cloudflare.com"

/** Seconds each of the download and upload phases lasts. */
private const val PHASE_SECONDS = 8L

/** Parallel connections of the download and upload phases. */
private const val WORKERS = 4

/** A connection with the given timeouts; addresses on the speed test host follow the setting. */
internal fun openConnection(url: String, timeoutMs: Int): HttpURLConnection {
    // The property is read on every call, so setting or clearing it affects the next connection
    // without a restart.
    val base = System.getProperty("galvotia.speedtest.url")
    val target = if (base != null && url.startsWith(SPEED_HOST)) base + url.removePrefix(SPEED_HOST) else url
    // The cast throws for a non-HTTP scheme. In measurePing that exception becomes one failed try.
    return (URL(target).openConnection() as HttpURLConnection).apply {
        connectTimeout = timeoutMs
        readTimeout = timeoutMs
        // With caches off, each request goes to the network, so the timing and byte counts come
        // from real transfers.
        useCaches = false
    }
}

/** Round trips to [url] in milliseconds, [count] times; failed tries are left out. */
internal suspend fun measurePing(url: String, count: Int): List<Long> = withContext(Dispatchers.IO) {
    (1..count).mapNotNull {
        // Any exception in a try, such as a timeout, a bad URL or an I/O error, makes that entry
        // null. mapNotNull then drops it, so the list can be shorter than count, or empty.
        runCatching {
            // The clock starts before the connection opens, so each figure covers connecting, the
            // status line and reading the body.
            val started = System.nanoTime()
            val connection = openConnection(url, 5_000)
            try {
                // Reading responseCode sends the request and waits for the status. An error status
                // does not throw at this point.
                connection.responseCode
                // HttpURLConnection throws from inputStream on an error status. That failure is
                // swallowed here, so the try still produces a time.
                runCatching { connection.inputStream.use { it.readBytes() } }
            } finally {
                // Disconnect runs even when the request throws, which releases the connection
                // before the next try.
                connection.disconnect()
            }
            (System.nanoTime() - started) / 1_000_000
        }.getOrNull()
    }
}

/** Download speed in megabits per second over the phase; [onProgress] gets the running figure. */
internal suspend fun measureDownload(onProgress: (Double) -> Unit): Double = withContext(Dispatchers.IO) {
    // All workers add to this one counter from different IO threads, so it has to be atomic.
    val total = AtomicLong()
    val start = System.nanoTime()
    // The deadline is an absolute nanoTime value, 8 × 1e9 ns after start. Every worker and the
    // reporter receive the same value.
    val deadline = start + PHASE_SECONDS * 1_000_000_000
    coroutineScope {
        // The reporter starts before the workers. If any worker throws, coroutineScope cancels the
        // reporter along with the others.
        val reporter = launch { reportDownloadProgress(deadline, start, onProgress, total) }
        (1..WORKERS).map { async { downloadWorker(deadline, total) } }.awaitAll()
        // Without this cancel, coroutineScope would wait for the reporter to end by itself.
        reporter.cancel()
    }
    // The rate divides by the real elapsed time rather than PHASE_SECONDS, so workers that finish
    // late or early are both counted correctly.
    mbps(total.get(), start)
}

/** Upload speed in megabits per second over the phase; [onProgress] gets the running figure. */
internal suspend fun measureUpload(onProgress: (Double) -> Unit): Double = withContext(Dispatchers.IO) {
    val total = AtomicLong()
    // A single 256 KiB buffer is allocated once and passed to every upload worker.
    val chunk = ByteArray(256 * 1024)
    val start = System.nanoTime()
    val deadline = start + PHASE_SECONDS * 1_000_000_000
    coroutineScope {
        val reporter = launch { reportUploadProgress(deadline, start, onProgress, total) }
        (1..WORKERS).map { async { uploadWorker(deadline, chunk, total) } }.awaitAll()
        // The reporter is cancelled once all uploads return, for the same reason as in the
        // download phase.
        reporter.cancel()
    }
    mbps(total.get(), start)
}

/**
 * Converts a byte count into megabits per second, from startNanos up to now. For example,
 * 80,000,000 bytes in 8 s gives 80e6 × 8 / 8 / 1e6 = 80.0.
 */
private fun mbps(bytes: Long, startNanos: Long): Double {
    val seconds = (System.nanoTime() - startNanos) / 1e9
    // A zero or negative elapsed time returns 0.0 instead of dividing by zero.
    return if (seconds <= 0) 0.0 else bytes * 8.0 / seconds / 1e6
}

/** Scheme, host and port of the IPTV server; null when the address has no host. */
internal fun iptvBase(serverUrl: String): String? {
    // An empty or whitespace-only address returns null right away.
    val raw = serverUrl.trim().ifEmpty { return null }
    val uri = runCatching { URI(if ("://" in raw) raw else "http://$raw") }.getOrNull() ?: return null
    // A string that parses but has no host part, such as a bare path, returns null.
    val host = uri.host ?: return null
    return "${uri.scheme ?: "http"}://$host${if (uri.port > 0) ":${uri.port}" else ""}/"
}

/** A verdict on the download figure. */
private fun verdict(language: AppLanguage, mbps: Double): String = tr(
    language,
    when {
        // The bands are tested from the top, so each lower bound is inclusive. The bands are 50
        // and above, 20 up to 50, 8 up to 20, and anything below 8. For example, 19.9 falls in the
        // 8 band.
        mbps >= 50 -> R.string.excellent_4k_and_multiple_screens_with
        mbps >= 20 -> R.string.very_good_smooth_full_hd
        mbps >= 8 -> R.string.fair_smooth_hd_full_hd_possible
        else -> R.string.weak_risk_of_buffering_prefer_sd
    },
)

/** Runs the speed test against the test host and the IPTV server of [serverUrl] and shows it. */
@Composable
fun SpeedTestDialog(language: AppLanguage, serverUrl: String, onDismiss: () -> Unit) {
    // Each result starts as null, so its row shows a dash until runSpeedTest fills it in.
    val ping = remember { mutableStateOf<Long?>(null) }
    val jitter = remember { mutableStateOf<Long?>(null) }
    val download = remember { mutableStateOf<Double?>(null) }
    val upload = remember { mutableStateOf<Double?>(null) }
    val iptvPing = remember { mutableStateOf<Long?>(null) }
    // The large figure at the top of the dialog, which starts at 0.0.
    val gauge = remember { mutableStateOf(0.0) }
    val phase = remember { mutableStateOf(SpeedPhase.IDLE) }
    // Each press of Start or Run again bumps the run, which restarts the test.
    var run by remember { mutableIntStateOf(0) }
    // A new value of run cancels the coroutine of the previous effect and starts a fresh test.
    // Leaving composition also cancels a test that is still running.
    LaunchedEffect(run) {
        // run stays 0 until the first press, so opening the dialog does not start a test.
        if (run > 0) runSpeedTest(ping, jitter, download, upload, iptvPing, gauge, serverUrl, phase)
    }
    // busy covers only the three measuring phases. IDLE, DONE and FAILED all leave the button
    // enabled.
    val busy = phase.value == SpeedPhase.PING || phase.value == SpeedPhase.DOWNLOAD || phase.value == SpeedPhase.UPLOAD
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = LivaColors.surface,
        title = {
            HideSystemBarsInDialog()
            Text(tr(language, R.string.speed_test), color = LivaColors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        },
        text = {
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(tr(language, R.string.measures_speed_latency_and_how_fast_your), color = LivaColors.textSecondary, fontSize = 12.sp)
                Spacer(Modifier.height(4.dp))
                // Locale.US keeps a dot as the decimal separator in every app language.
                Text(
                    String.format(Locale.US, "%.1f Mbps", gauge.value),
                    color = LivaColors.accent, fontSize = 30.sp, fontWeight = FontWeight.Bold,
                )
                // The latency row stays empty until ping is set. The jitter is appended only when
                // it is also non-null, for example "23 ms ± 4".
                SpeedRow(tr(language, R.string.latency), ping.value?.let { "$it ms" + (jitter.value?.let { j -> " ± $j" } ?: "") })
                SpeedRow(tr(language, R.string.download), download.value?.let { String.format(Locale.US, "%.1f Mbps", it) })
                SpeedRow(tr(language, R.string.upload), upload.value?.let { String.format(Locale.US, "%.1f Mbps", it) })
                SpeedRow(tr(language, R.string.iptv_server), iptvPing.value?.let { "$it ms" })
                when (phase.value) {
                    // The verdict depends only on the download figure. It appears only in DONE,
                    // and only when a download value exists.
                    SpeedPhase.DONE -> download.value?.let {
                        Text(verdict(language, it), color = LivaColors.accentLight, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    }
                    SpeedPhase.FAILED -> Text(tr(language, R.string.no_connection), color = LivaColors.danger, fontSize = 13.sp)
                    else -> {}
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { if (!busy) run++ }, enabled = !busy) {
                // The label reads Start only while the phase is IDLE. After that it reads Run
                // again.
                Text(
                    tr(language, if (phase.value == SpeedPhase.IDLE) R.string.start else R.string.run_again),
                    color = if (busy) LivaColors.textMuted else LivaColors.accent, fontSize = 13.sp,
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(tr(language, R.string.close), color = LivaColors.textSecondary, fontSize = 13.sp)
            }
        },
    )
}

/**
 * One labelled row. The label is weighted to fill the free width, which pushes the value to the
 * end of the row.
 */
@Composable
private fun SpeedRow(label: String, value: String?) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(LivaColors.surfaceDeep, RoundedCornerShape(9.dp))
            .border(1.dp, LivaColors.border, RoundedCornerShape(9.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        Text(label, Modifier.weight(1f), color = LivaColors.textSecondary, fontSize = 13.sp)
        // A null value is shown as a dash.
        Text(value ?: "—", color = LivaColors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}
