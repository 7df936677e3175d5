package com.galvotia.player.ui.live

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.theme.LivaColors

private val HdrBadgeFill = Color(0xFF7C3AED)

/**
 * Defaults to false wherever no provider is set above.
 */
val LocalInFullscreenDrawer: ProvidableCompositionLocal<Boolean> = compositionLocalOf { false }

/** Catch-up row: back pill, window length, seek bar, live/replay pill, and the position readout below. */
@Composable
fun CatchupBar(
    windowMs: Long,
    nowMs: Long,
    positionMs: Long,
    previewMs: Long?,
    isLive: Boolean,
    isSeeking: Boolean,
    compact: Boolean,
    tvMode: Boolean,
    language: AppLanguage,
    onSeek: (Long) -> Unit,
    onCommit: (Long) -> Unit,
    onBack: () -> Unit,
    onLive: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val windowStartMs = nowMs - windowMs
    // A preview takes priority. Otherwise a live stream shows the live edge and a replay shows the
    // playback position.
    val shownMs = previewMs ?: if (isLive) nowMs else positionMs
    // Fraction of the window the shown point sits at, clamped to 0..1. Example: a 2 h window
    // (7,200,000 ms) with the shown point 30 min behind now gives 5,400,000 / 7,200,000 = 0.75.
    val fraction = ((shownMs - windowStartMs).toFloat() / windowMs).coerceIn(0f, 1f)

    // The pointerInput blocks are keyed on Unit and never restart, so they read time, position,
    // window and callbacks through these holders to see current values rather than those from the
    // first composition.
    val latestNow = rememberUpdatedState(nowMs)
    val latestShown = rememberUpdatedState(shownMs)
    val latestWindow = rememberUpdatedState(windowMs)
    rememberUpdatedState(previewMs)
    val latestSeekCallback = rememberUpdatedState(onSeek)
    val latestCommitCallback = rememberUpdatedState(onCommit)

    var dragging by remember { mutableStateOf(false) }

    // Seeking, dragging or previewing all enlarge the track and knob for feedback.
    val active = isSeeking || dragging || previewMs != null
    val trackHeight = if (active) {
        if (compact) 5.dp else 6.dp
    } else {
        if (compact) 3.dp else 4.dp
    }
    val knobSize = if (active) {
        if (compact) 15.dp else 18.dp
    } else {
        if (compact) 11.dp else 13.dp
    }
    val labelSize = if (compact) 9.sp else 11.sp

    Column(modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // TV mode has no back pill, makes the live pill non-clickable and shows the key hints
            // in the lower row instead.
            if (!tvMode) {
                Box(
                    Modifier
                        .clip(RoundedCornerShape(50.dp))
                        .background(OverlayRowFill)
                        .border(1.dp, OverlayBorder, RoundedCornerShape(50.dp))
                        .clickable(onClick = onBack)
                        .padding(horizontal = if (compact) 8.dp else 10.dp, vertical = 3.dp)
                ) {
                    Text(
                        catchupBackLabel(language),
                        color = OverlayTextPrimary,
                        fontSize = labelSize,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                    )
                }
                Spacer(Modifier.width(if (compact) 8.dp else 10.dp))
            }
            Text(
                catchupDelay(windowMs, language),
                color = OverlayTextSecondary,
                fontSize = labelSize,
                maxLines = 1,
            )
            Spacer(Modifier.width(if (compact) 6.dp else 9.dp))
            BoxWithConstraints(
                Modifier
                    .weight(1f)
                    .height(26.dp)
                    .pointerInput(Unit) {
                        // A tap commits the matching point inside the catch-up window.
                        detectTapGestures(onTap = { offset ->
                            val width = size.width.toFloat().coerceAtLeast(1f)
                            val startMs = latestNow.value - latestWindow.value
                            val tapFraction = (offset.x / width).coerceIn(0f, 1f)
                            latestCommitCallback.value(startMs + (latestWindow.value.toFloat() * tapFraction).toLong())
                        })
                    }
                    .pointerInput(Unit) {
                        // Kept across gestures in the input coroutine, and reset at each drag
                        // start to the shown position so a drag moves relative to where the knob
                        // is.
                        var dragMs = 0L
                        detectHorizontalDragGestures(
                            onDragStart = {
                                dragging = true
                                dragMs = latestShown.value
                            },
                            onDragEnd = {
                                dragging = false
                                latestCommitCallback.value(dragMs)
                            },
                            onDragCancel = { dragging = false },
                        ) { change, dragAmount ->
                            change.consume()
                            // Floored at 1 px so the pixel-to-time division cannot divide by zero
                            // before the bar has a width.
                            val width = size.width.toFloat().coerceAtLeast(1f)
                            val endMs = latestNow.value
                            val startMs = endMs - latestWindow.value
                            // Converts pixels to milliseconds in proportion to the window, then
                            // clamps to the window. Example: a 1000 px bar over a 2 h window turns
                            // a 50 px drag into 360,000 ms (6 min).
                            dragMs = (dragMs + (latestWindow.value.toFloat() * dragAmount / width).toLong())
                                .coerceAtLeast(startMs)
                                .coerceAtMost(endMs)
                            // Every move reports a seek for previewing. Only drag end commits; a
                            // cancelled drag commits nothing.
                            latestSeekCallback.value(dragMs)
                        }
                    },
                contentAlignment = Alignment.CenterStart,
            ) {
                val barWidth = maxWidth
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(trackHeight)
                        .clip(RoundedCornerShape(50.dp))
                        .background(OverlayAccent.copy(alpha = 0.28f))
                ) {
                    Box(
                        Modifier
                            .fillMaxWidth(fraction)
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(50.dp))
                            .background(OverlayAccent)
                    )
                }
                // Live-edge marker at the end of the track.
                Box(
                    Modifier
                        .align(Alignment.CenterEnd)
                        .width(3.dp)
                        .height(trackHeight + 8.dp)
                        .clip(RoundedCornerShape(50.dp))
                        .background(if (isLive && previewMs == null) OverlayAccent else Color.White)
                )
                Box(
                    Modifier
                        .offset(x = (barWidth - knobSize) * fraction)
                        .size(knobSize)
                        .clip(CircleShape)
                        .background(OverlayAccent)
                        .border(2.dp, Color.White, CircleShape)
                )
            }
            Spacer(Modifier.width(if (compact) 6.dp else 9.dp))
            Box(
                Modifier
                    .clip(RoundedCornerShape(50.dp))
                    .background(if (isLive && previewMs == null) OverlayAccent else OverlayRowFill)
                    .border(
                        1.dp,
                        if (isLive && previewMs == null) {
                            OverlayAccent
                        } else if (!isLive) {
                            OverlayAccentLight
                        } else {
                            OverlayBorder
                        },
                        RoundedCornerShape(50.dp),
                    )
                    .then(if (tvMode) Modifier else Modifier.clickable(onClick = onLive))
                    .padding(horizontal = if (compact) 8.dp else 10.dp, vertical = 3.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        Modifier
                            .size(if (compact) 5.dp else 6.dp)
                            .clip(CircleShape)
                            .background(
                                if (isLive && previewMs == null) LivaColors.onAccent else OverlayTextSecondary
                            )
                    )
                    Spacer(Modifier.width(5.dp))
                    Text(
                        if (isLive) catchupLiveLabel(language) else tr(language, R.string.replay),
                        color = if (isLive && previewMs == null) LivaColors.onAccent else OverlayTextPrimary,
                        fontSize = labelSize,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                    )
                }
            }
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The clock and delay readout appears only away from the live edge or during a
            // preview; the delay is now minus the shown time.
            if (!isLive || previewMs != null) {
                Text(
                    catchupClock(shownMs) + "  (" + catchupDelay(nowMs - shownMs, language) + ")",
                    color = OverlayAccent,
                    fontSize = labelSize,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                )
            }
            Spacer(Modifier.weight(1f))
            if (tvMode) {
                Text(
                    if (isSeeking) catchupSeekHint(language) else catchupHint(language),
                    color = OverlayTextSecondary,
                    fontSize = labelSize,
                    maxLines = 1,
                )
            }
        }
    }
}
