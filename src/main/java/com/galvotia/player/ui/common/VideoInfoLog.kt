/*
 * Builds one line describing the playing video's size, frame rate, codec, quality mode, colour
 * info and tunnel flag, and writes it to ErrorJournal under VIDEO unless the same line was written
 * less than 5 seconds ago.
 */
package com.galvotia.player.ui.common

import androidx.media3.common.C
import com.galvotia.player.data.net.ErrorJournal

/**
 * Oynatmadaki çözünürlük/kodek/HDR bilgisini hata günlüğüne yazar. Gürültüyü
 * önlemek için aynı satır 5 saniye içinde tekrar yazılmaz.
 */
object VideoInfoLog {
    private var last = ""
    private var lastAt = 0L
    fun log(f: androidx.media3.common.Format, qualityMode: String?, dynamicRange: Boolean = false) {
        // A null qualityMode skips logging altogether.
        qualityMode ?: return
        val parts = buildList {
            if (f.width > 0 && f.height > 0) add("${f.width}x${f.height}")
            // Three significant digits in the ROOT locale, so 23.976 prints as 24.0 with a dot
            // separator.
            if (f.frameRate > 0f) add("%.3g fps".format(java.util.Locale.ROOT, f.frameRate))
            (f.codecs ?: f.sampleMimeType)?.let { add(it) }
            qualityMode?.let { add(it) }
            // Only recognised values are named; BT2020 limited with ST2084 transfer reads BT2020
            // limited HDR10.
            f.colorInfo?.let { ci ->
                val atama = listOfNotNull(
                    when (ci.colorSpace) {
                        C.COLOR_SPACE_BT709 -> "BT709"
                        C.COLOR_SPACE_BT2020 -> "BT2020"
                        C.COLOR_SPACE_BT601 -> "BT601"
                        else -> null
                    },
                    when (ci.colorRange) {
                        C.COLOR_RANGE_FULL -> "full"
                        C.COLOR_RANGE_LIMITED -> "limited"
                        else -> null
                    },
                    when (ci.colorTransfer) {
                        C.COLOR_TRANSFER_ST2084 -> "HDR10"
                        C.COLOR_TRANSFER_HLG -> "HLG"
                        else -> null
                    },
                ).joinToString(" ")
                if (atama.isNotEmpty()) add(atama)
            }
            add(if (dynamicRange) "tünel açık" else "tünel kapalı")
        }
        if (parts.isEmpty()) return
        val line = parts.joinToString(" · ")
        val now = android.os.SystemClock.elapsedRealtime()
        // The check and the update happen under one lock; only the previous line is remembered, so
        // alternating lines are all written.
        synchronized(this) {
            if (line == last && now - lastAt < 5_000L) return
            last = line
            lastAt = now
        }
        // lastAt is already set, so a failed journal write still suppresses repeats for 5 seconds.
        runCatching { ErrorJournal.log("VIDEO", line) }
    }
}
