/*
 * Turns playback progress into watch marks and stores one mark per series. Composable readers
 * cache a mark per call site and recompute it when their argument changes or when a shared version
 * counter changes. updateSeries writes the series mark and calls bump, which changes the version
 * so every reader reads its mark again from PlaybackPositions or from the series preferences. bump
 * only ever changes the version on the main thread.
 */
package com.galvotia.player.ui.common

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.theme.LivaColors

/**
 *  Watch marks for movies, series and episodes. The composable readers
 *  depend on the version, so bump() makes them read their marks again.
 */
object WatchMarks {
    /**
     * Fixed colours exposed through the getters below; nothing else in this class reads them.
     */
    val GREEN = Color(0xFF22E06B)
    val ORANGE = Color(0xFFFF9A2E)

    /**
     * Every reader passes this value to the composer's changed check, so any new value makes each
     * reader recompute on its next run.
     */
    var version by mutableIntStateOf(0)
        private set

    /**
     * Handler bound to the main looper, used to move increments made on other threads onto the
     * main thread.
     */
    private val main = Handler(Looper.getMainLooper())

    /** Increments the version on the main thread. */
    fun bump() {
        // On the main thread the version is incremented at once. Otherwise the increment is posted
        // and runs later, so each of two posted bumps still adds one.
        if (Looper.myLooper() == Looper.getMainLooper()) version += 1
        else main.post { version += 1 }
    }

    /**
     * 0.8 and above is watched, from 0.05 up to 0.8 is watching, and anything lower is none. For
     * example, 0.5 gives WATCHING and 0.04 gives NONE. NaN fails both comparisons and also gives
     * NONE.
     */
    fun of(progress: Float): WatchMark = when {
        progress >= 0.8f -> WatchMark.WATCHED
        progress >= 0.05f -> WatchMark.WATCHING
        else -> WatchMark.NONE
    }

    private const val SERIES_PREFS = "galvotia_series_marks"

    /**
     * The preferences file name passes through AccountScope, so each scope keeps its own series
     * marks.
     */
    private fun seriesPrefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences(AccountScope.store(ctx, SERIES_PREFS), Context.MODE_PRIVATE)

    /**
     * Only "started" and "done" are recognized; a missing or any other value reads as NONE.
     */
    fun seriesMark(ctx: Context, seriesId: Int): WatchMark = when (seriesPrefs(ctx).getString(seriesId.toString(), null)) {
        "started" -> WatchMark.WATCHING
        "done" -> WatchMark.WATCHED
        else -> WatchMark.NONE
    }

    /** Stores "done" when every episode is watched, "started" when any has
     *  progress, and removes the mark otherwise. */
    fun updateSeries(ctx: Context, seriesId: Int, episodeKeys: List<String>) {
        // An empty episode list leaves any stored mark untouched instead of removing it.
        if (episodeKeys.isEmpty()) return
        val states = episodeKeys.map { k -> of(PlaybackPositions.progress(ctx, PlaybackPositions.episodeKey(k))) }
        // Episodes marked WATCHED, WATCHING and NONE give "started". All NONE gives null, which
        // removes the mark. All WATCHED gives "done".
        val wanted = when {
            states.all { it == WatchMark.WATCHED } -> "done"
            states.any { it != WatchMark.NONE } -> "started"
            else -> null
        }
        val p = seriesPrefs(ctx)
        val key = seriesId.toString()
        // An unchanged mark is not written and no bump happens, so readers are not invalidated for
        // nothing. A null wanted value equals a missing key.
        if (p.getString(key, null) == wanted) return
        val ed = p.edit()
        if (wanted == null) ed.remove(key) else ed.putString(key, wanted)
        ed.apply()
        // apply updates the in-memory preferences before returning, so readers that recompute
        // after this bump see the new mark.
        bump()
    }

    // ── readers ──

    @Composable
    fun episode(episodeId: String): WatchMark {
        // The version is read on every call; this is what ties the cached mark to bump.
        val ctx = LocalContext.current
        return remember(version, episodeId) { of(PlaybackPositions.progress(ctx, PlaybackPositions.episodeKey(episodeId))) }
    }

    @Composable
    fun movie(streamId: Int): WatchMark {
        val ctx = LocalContext.current
        return remember(version, streamId) { of(PlaybackPositions.progress(ctx, PlaybackPositions.movieKey(streamId))) }
    }

    /** Series: any started episode = watching, all watched = watched. */
    @Composable
    fun series(seriesId: Int): WatchMark {
        val ctx = LocalContext.current
        // Reads the mark stored by updateSeries rather than the episodes themselves.
        return remember(version, seriesId) { seriesMark(ctx, seriesId) }
    }
}

// Kotlin form of the composables that WatchMarksKt.java holds in decompiled form.

/** Diagonal corner ribbon of a poster; nothing for WatchMark.NONE. */
@Composable
fun BoxScope.WatchRibbon(mark: WatchMark, language: AppLanguage, modifier: Shape = androidx.compose.ui.graphics.RectangleShape) {
    if (mark == WatchMark.NONE) return
    val label = tr(language, markText(mark))
    val color = markColor(mark)
    val density = LocalDensity.current
    val measurer = rememberTextMeasurer()
    // Width of the label at the reference size; the ribbon text is scaled from it.
    val labelWidth = remember(label) {
        measurer.measure(label, TextStyle(fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.4.sp)).size.width
            .coerceAtLeast(1)
    }
    BoxWithConstraints(Modifier.matchParentSize().clip(modifier)) {
        val scale = density.density.coerceIn(0.85f, 1.8f)
        val smallest = minOf(maxWidth.value, maxHeight.value)
        val upper = minOf(smallest * 0.85f, 150f)
        val side = (0.56f * smallest * scale).coerceIn(34f, if (34f < upper) upper else 34f)
        val bandHeight = 0.24f * side
        // Text size fits the label into the diagonal band length and the band height, but never below 5.
        val fontSize = minOf(
            with(density) { (0.8f * side * 1.4142f - bandHeight - 0.06f * side).dp.toPx() } * 10f / labelWidth,
            0.62f * bandHeight / density.density,
        ).coerceAtLeast(5f)
        val shift = 0.1f * side
        Box(Modifier.align(Alignment.TopEnd).size(side.dp).clipToBounds()) {
            Box(
                Modifier.align(Alignment.Center).offset(shift.dp, (-shift).dp).rotate(45f).width((side * 1.8f).dp)
                    .shadow(5.dp).background(Color(0xFF0B0B0D)).height(bandHeight.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Thin lines in the mark colour run along the top and bottom edges of the band.
                Box(Modifier.align(Alignment.TopCenter).fillMaxWidth().height(1.dp).background(color.copy(alpha = 0.75f)))
                Box(Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(1.dp).background(color.copy(alpha = 0.75f)))
                Text(
                    label, color = color, fontSize = fontSize.sp, lineHeight = fontSize.sp, fontWeight = FontWeight.Bold,
                    letterSpacing = 0.4.sp, textAlign = TextAlign.Center, maxLines = 1,
                )
            }
        }
    }
}

/** Inline text form of the mark; nothing for WatchMark.NONE. */
@Composable
fun WatchTag(mark: WatchMark, language: AppLanguage, enabled: Boolean, modifier: Modifier = Modifier, showPrefix: Boolean = false) {
    if (mark == WatchMark.NONE) return
    Text(
        tr(language, markText(mark)),
        modifier.padding(top = 2.dp),
        // When enabled is true the accent foreground colour replaces the mark colour.
        color = if (enabled) LivaColors.onAccent else markColor(mark),
        fontSize = if (showPrefix) 8.sp else 9.5.sp,
        lineHeight = if (showPrefix) 9.sp else 11.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.8.sp,
        maxLines = 1,
    )
}

// WATCHED is green; every other mark is orange.
private fun markColor(mark: WatchMark): Color = if (mark == WatchMark.WATCHED) WatchMarks.GREEN else WatchMarks.ORANGE

// WATCHED uses the done string and any other mark uses the progress string.
private fun markText(mark: WatchMark): Int = if (mark == WatchMark.WATCHED) R.string.watch_mark_done else R.string.watch_mark_progress
