/*
 * Samples an ExoPlayer about once a second into a PlaybackStats snapshot and draws part of it as a
 * small label/value panel. rememberPlaybackStats keeps the snapshot in Compose state keyed by the
 * player. While active, an analytics listener folds bandwidth estimates into a shared AtomicLong,
 * and a coroutine loop reads formats, decoder counters and StreamMeter byte totals to derive fps,
 * bitrate and buffer depth. The loop also fills quality, HDR, channel, Atmos and codec-name fields
 * using the helper functions at the end of the file, though StatsOverlay shows only the first
 * seven values.
 */
package com.galvotia.player.ui.common

import android.os.SystemClock
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import com.galvotia.player.R
import com.galvotia.player.data.net.StreamMeter
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.live.audioCodecLabel
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.delay
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong

@Composable
fun StatsOverlay(stats: PlaybackStats, language: AppLanguage, modifier: Modifier = Modifier) {
    Column(
        modifier
            .background(LivaColors.scrim, RoundedCornerShape(12.dp))
            .border(1.dp, LivaColors.border, RoundedCornerShape(12.dp))
            .padding(horizontal = 14.dp, vertical = 11.dp)
    ) {
        // The order of these labels must match the indices used by the StatLine calls below.
        val labels = listOf(
            tr(language, R.string.resolution),
            tr(language, R.string.video),
            tr(language, R.string.audio),
            tr(language, R.string.frame_rate),
            tr(language, R.string.bitrate),
            tr(language, R.string.dropped_frames),
            tr(language, R.string.buffer_2),
        )
        // Integer division truncates, so 3999 ms shows as "3 s" and gets the accent colour.
        val bufferedSeconds = stats.bufferedMs / 1_000L
        StatLine(labels[0], stats.resolution)
        StatLine(labels[1], stats.videoCodec)
        StatLine(labels[2], stats.audioCodec)
        StatLine(labels[3], stats.frameRate)
        StatLine(labels[4], stats.bitrate)
        // Colour thresholds: 0 drops use the normal text colour, 1 to 240 the accent colour, and
        // more than 240 the danger colour.
        StatLine(labels[5], stats.dropped.toString(), if (stats.dropped > 240) LivaColors.danger else if (stats.dropped > 0) LivaColors.accentLight else LivaColors.textPrimary)
        // 0 to 1 s of buffer is danger, 2 to 3 s is accent, and anything above that is normal.
        StatLine(labels[6], "$bufferedSeconds s", if (bufferedSeconds <= 1) LivaColors.danger else if (bufferedSeconds <= 3) LivaColors.accentLight else LivaColors.textPrimary)
    }
}

@Composable
private fun StatLine(label: String, value: String, color: Color = LivaColors.textPrimary) {
    Row(Modifier, verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.width(112.dp), color = LivaColors.textSecondary, fontSize = 10.sp)
        Spacer(modifier = Modifier.width(6.dp))
        Text(value, color = color, fontSize = 10.sp, fontWeight = FontWeight.Medium, fontFamily = FontFamily.Monospace)
    }
}

/** Live codec/fps and measured bitrate, refreshed every second while [active]. */
@Composable
fun rememberPlaybackStats(player: ExoPlayer, active: Boolean): PlaybackStats {
    // Keyed only by player, so the last snapshot survives toggling active, while a new player
    // starts again from an empty PlaybackStats.
    val stats = remember(player) { mutableStateOf(PlaybackStats()) }
    val measured = remember(player) { AtomicLong(0L) }
    DisposableEffect(player, active) {
        // When inactive, no listener is attached and disposal does nothing.
        if (!active) return@DisposableEffect onDispose { }
        val listener = object : AnalyticsListener {
            override fun onBandwidthEstimate(eventTime: AnalyticsListener.EventTime, totalLoadTimeMs: Int, totalBytesLoaded: Long, bitrateEstimate: Long) {
                // Bytes times 8000 divided by milliseconds gives bits per second: 500,000 bytes
                // over 2000 ms is 2,000,000 b/s. The player's own estimate is used only when this
                // is not positive.
                val computed = if (totalLoadTimeMs > 0) totalBytesLoaded * 8_000L / totalLoadTimeMs else 0L
                val bps = if (computed > 0) computed else bitrateEstimate
                if (bps > 0) {
                    val previous = measured.get()
                    // Moving average weighted three to one toward history: a previous value of
                    // 4,000,000 and a new value of 2,000,000 give 3,500,000.
                    measured.set(if (previous > 0) (previous * 3 + bps) / 4 else bps)
                }
            }
        }
        player.addAnalyticsListener(listener)
        // Runs when active or player changes, or when the composable leaves, so the listener is
        // never left attached.
        onDispose { player.removeAnalyticsListener(listener) }
    }
    LaunchedEffect(player, active) {
        if (!active) return@LaunchedEffect
        // lastRendered starts at -1, so the first pass only records a baseline and does not
        // compute fps.
        var lastRendered = -1; var lastRenderedAt = 0L; var fps = 0f
        var lastBytes = StreamMeter.bytes; var lastBytesAt = SystemClock.elapsedRealtime(); var ewma = 0L
        while (true) {
            stats.value = runCatching {
                val vf = player.videoFormat
                val af = player.audioFormat
                val dc = player.videoDecoderCounters
                dc?.ensureUpdated() // make the counters' rendered count current
                val rendered = dc?.renderedOutputBufferCount ?: -1
                val now = SystemClock.elapsedRealtime()
                // Skips the sample if the counter went backwards, for example after a decoder
                // reset, or if no time has passed.
                if (rendered >= 0 && lastRendered >= 0 && rendered >= lastRendered && now > lastRenderedAt) {
                    val raw = (rendered - lastRendered) * 1000f / (now - lastRenderedAt)
                    // 30 frames in 1000 ms gives a raw rate of 30; blended with a previous 25 at
                    // 0.6/0.4, that yields 27.
                    fps = if (fps <= 0f) raw else 0.6f * fps + 0.4f * raw
                }
                lastRendered = rendered; lastRenderedAt = now

                // Real-time bitrate from the bytes read since the last sample.
                val bytes = StreamMeter.bytes; val dt = now - lastBytesAt
                // Bitrate is sampled only after at least 900 ms, which with the one-second delay
                // is normally every pass. A negative byte delta or a paused player skips the
                // update, but the baseline still moves forward.
                if (dt >= 900) {
                    val db = bytes - lastBytes
                    if (db >= 0 && player.isPlaying) {
                        val inst = (db * 8000L) / dt
                        // Two-thirds weight on history: an ewma of 3,000,000 and an instant rate
                        // of 6,000,000 give 4,000,000.
                        ewma = if (ewma <= 0) inst else (2 * ewma + inst) / 3
                    }
                    lastBytes = bytes; lastBytesAt = now
                }

                val resolution = if (vf != null && vf.width > 0) "${vf.width}×${vf.height}" else "—"
                // "video/avc" becomes "AVC"; a missing format or MIME type shows "—".
                val videoCodec = vf?.sampleMimeType?.substringAfter('/')?.let { it.uppercase(Locale.ROOT) } ?: "—"
                val audioCodec = af?.sampleMimeType?.substringAfter('/')?.let { it.uppercase(Locale.ROOT) } ?: "—"
                val frameRate = when {
                    // The frame rate declared by the format wins. The measured fps appears only
                    // while playing and when it is at least 1.
                    vf != null && vf.frameRate > 0f -> String.format(Locale.US, "%.2f", vf.frameRate)
                    fps >= 1f && player.isPlaying -> String.format(Locale.US, "%.0f", fps)
                    else -> "—"
                }
                val fmtBr = vf?.bitrate?.takeIf { it > 0 }?.toLong() ?: vf?.averageBitrate?.takeIf { it > 0 }?.toLong()
                // Bitrate precedence: the format's declared bitrate, then the StreamMeter average,
                // then the listener's estimate.
                val measuredBr = fmtBr ?: ewma.takeIf { it > 0 } ?: measured.get().takeIf { it > 0 }
                val bitrate = when {
                    measuredBr == null -> "—"
                    // 850,000 shows as "850 kb/s" and 2,500,000 as "2.5 Mb/s".
                    measuredBr < 1_000_000 -> "${measuredBr / 1000} kb/s"
                    else -> String.format(Locale.US, "%.1f Mb/s", measuredBr / 1_000_000.0)
                }
                val dropped = dc?.droppedBufferCount ?: 0
                // Clamped so that a buffered position behind the playhead reads as 0.
                val bufferedMs = (player.bufferedPosition - player.currentPosition).coerceAtLeast(0L)
                val quality = vf?.let { qualityLabel(it.width, it.height) } ?: ""
                val hdr = hdrLabel(vf)
                val channels = channelsLabel(af?.channelCount ?: 0)
                val atmos = isAtmos(af)
                val codecName = af?.let { audioCodecLabel(it.sampleMimeType, it.codecs) }?.takeIf { it != "—" } ?: ""
                PlaybackStats(resolution, videoCodec, audioCodec, frameRate, bitrate, dropped, bufferedMs, quality, hdr, channels, atmos, codecName)
            }.getOrDefault(stats.value)
            delay(1_000)
        }
    }
    // Reading the state here makes the caller recompose each time the loop publishes a snapshot.
    return stats.value
}

/**
 * Maps common channel counts to speaker layouts, for example 6 gives "5.1" and 4 gives "4ch"; zero
 * or negative gives an empty label.
 */
fun channelsLabel(n: Int): String = when {
    n <= 0 -> ""
    n == 1 -> "1.0"
    n == 2 -> "2.0"
    n == 3 -> "2.1"
    n == 6 -> "5.1"
    n == 8 -> "7.1"
    else -> "${n}ch"
}

/** HDR flavour of the current video track, empty for SDR. */
fun hdrLabel(vf: Format?): String {
    vf ?: return ""
    val mime = vf.sampleMimeType ?: ""
    val codecs = (vf.codecs ?: "").lowercase(Locale.ROOT)
    // Dolby Vision is checked first, by MIME type or codec string prefix, so these streams never
    // fall through to the transfer-based HDR10 or HLG labels.
    if (mime == MimeTypes.VIDEO_DOLBY_VISION || codecs.startsWith("dvh") || codecs.startsWith("dva") || codecs.startsWith("dav1")) return "Dolby Vision"
    return when (vf.colorInfo?.colorTransfer) {
        C.COLOR_TRANSFER_ST2084 -> "HDR10"
        C.COLOR_TRANSFER_HLG -> "HLG"
        else -> ""
    }
}

/** True for Dolby Atmos / E-AC3 joint-object-coded streams. */
fun isAtmos(af: Format?): Boolean {
    af ?: return false
    val mime = af.sampleMimeType?.lowercase(Locale.ROOT) ?: ""
    val codecs = (af.codecs ?: "").lowercase(Locale.ROOT)
    val label = (af.label ?: "").lowercase(Locale.ROOT)
    // Any one signal is enough: the JOC MIME type, the codec string, or "atmos" in the track
    // label.
    return mime == MimeTypes.AUDIO_E_AC3_JOC || "ec+3" in codecs || "joc" in codecs || "atmos" in label
}

fun qualityLabel(width: Int, height: Int): String {
    if (width <= 0 || height <= 0) return ""
    // Orientation-independent: 1080×1920 becomes w 1920 and h 1080, giving "1080p". Either
    // dimension can qualify, so 1920×800 also gives "1080p".
    val w = kotlin.math.max(width, height); val h = kotlin.math.min(width, height)
    return when {
        w >= 3200 || h >= 2000 -> "4K"
        w >= 2400 || h >= 1400 -> "1440p"
        w >= 1700 || h >= 1000 -> "1080p"
        w >= 1200 || h >= 700 -> "720p"
        else -> "SD"
    }
}
