package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamEpgProgram
import com.galvotia.player.data.xtream.XtreamLiveChannel

/** Indica si el programa está dentro de la ventana de catch-up del canal. Puro, sin Android. */
internal fun canReplay(
    channel: XtreamLiveChannel,
    program: XtreamEpgProgram,
    now: Long = System.currentTimeMillis(),
): Boolean {
    if (!channel.tvArchive) return false
    val s = program.realStart()
    // Programs that haven't started yet can't be replayed.
    if (s > now) return false
    // Zero or negative archive days count as one day, and one day already exceeds 14 h, so the
    // window is always 14 h.
    val days = channel.tvArchiveDays.coerceAtLeast(1)
    // Días de archivo en ms, limitado a 14 h.
    return s >= now - minOf(days * 86400000L, 50400000L)
}

internal fun XtreamEpgProgram.realStart(): Long = startTime + epgOffsetMs()

internal fun XtreamEpgProgram.realEnd(): Long = endTime + epgOffsetMs()
