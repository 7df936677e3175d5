/*
 * Renders a live channel's program guide as a scrolling list of rows, with a delayed loading
 * skeleton and a fallback text when there is nothing to show. Guide times are compared against a
 * reference, which is the current time minus the offset from epgOffsetMs. The offset is added back
 * when a time is displayed or handed to a replay callback. LiveSchedule filters, deduplicates and
 * sorts the programs, then builds one ScheduleRow per program, attaching a ReplayAction to rows
 * that may be replayed. The find and format helpers use the same offset rule, so their results
 * match the rows on screen.
 */
package com.galvotia.player.ui.live

import android.view.KeyEvent
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.XtreamEpgProgram
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.delay
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.min

@Composable
fun LiveSchedule(
    channel: XtreamLiveChannel,
    list: List<XtreamEpgProgram>,
    loading: Boolean,
    onReplay: ((Long, Int) -> Unit)? = null,
    currentTime: Long,
    strings: LiveStrings,
    language: AppLanguage,
    compact: Boolean,
    showDescriptions: Boolean = true,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val isTv = remember(context) { isAndroidTv(context) }
    // With an offset of 2 hours (7,200,000 ms), a currentTime of 10:00 gives a reference of 08:00
    // in guide time.
    val reference = currentTime - epgOffsetMs()
    // Replay needs both a callback and an archive flag on the channel. Example: tvArchiveDays 3
    // gives 259,200,000 ms, which the cap lowers to 50,400,000 ms, so the window opens 14 hours
    // before the reference. Without replay the window start is Long.MAX_VALUE, so no finished
    // program passes the start check.
    val replayable = onReplay != null && channel.tvArchive
    // Archive lookback is capped at 14 hours
    val archiveWindowStart =
        if (replayable) (reference - min(channel.tvArchiveDays * 24L * 60L * 60L * 1000L, 14L * 60L * 60L * 1000L)) else Long.MAX_VALUE
    // Keying the remembered lists on the minute, not the raw time, recomputes them at most once a
    // minute instead of on every tick of currentTime.
    val nowMinute = reference / 60000L
    val upcomingList =
        remember(list, nowMinute, replayable) {
            // Keeps programs that have not ended yet, plus finished ones that started inside the
            // archive window. distinctBy keeps the first entry for each start time and title pair.
            // Sorting by start puts the rows in time order.
            list.filter { program ->
                program.endTime > reference || replayable && (program.startTime >= archiveWindowStart)
            }
                .distinctBy { program -> program.startTime to program.title }
                .sortedBy { program -> program.startTime }
        }
    val currentIndex =
        remember(upcomingList, nowMinute) {
            // Points at the first program that has not ended. It falls back to 0 when every kept
            // program is in the past, which can only happen when archived entries remain.
            val indexOfFirst = upcomingList.indexOfFirst { program -> program.endTime > reference }
            if (indexOfFirst >= 0) indexOfFirst else 0
        }
    var showSkeleton by remember { mutableStateOf(false) }
    // Only show the skeleton when loading takes longer than a moment
    LaunchedEffect(loading, channel.streamId) {
        // Resetting first hides the skeleton as soon as loading stops. A change of key cancels the
        // pending delay, so a load shorter than 300 ms never shows it.
        showSkeleton = false
        if (loading) {
            delay(300L)
            showSkeleton = true
        }
    }
    val listState = rememberLazyListState()
    LaunchedEffect(channel.streamId, upcomingList.size) {
        // Scrolls so that one earlier row stays visible above the current one. Any scroll failure
        // is dropped by runCatching.
        runCatching { listState.scrollToItem((currentIndex - 1).coerceAtLeast(0)) }
    }

    Column(
        modifier.padding(
            start = (if (compact) 9f else 14f).dp,
            top = (if (compact) 7f else 12f).dp,
            end = (if (compact) 9f else 14f).dp,
        )
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                scheduleTitle(language),
                color = neonOrange,
                fontSize = (if (compact) 9f else 11f).sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                "  –  ${channel.name}",
                color = textPrimary,
                fontSize = (if (compact) 10f else 12f).sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        Spacer(Modifier.height((if (compact) 4f else 10f).dp))
        // A non-empty list is shown even while loading is still true. The skeleton or the 1 dp
        // spacer only appears when there is nothing to list yet.
        if (upcomingList.isNotEmpty()) {
            LazyColumn(
                modifier = Modifier.fillMaxWidth().weight(1f),
                state = listState,
                contentPadding = PaddingValues(bottom = (if (compact) 8f else 14f).dp),
                verticalArrangement = Arrangement.spacedBy((if (compact) 1f else 6f).dp),
            ) {
                // LazyColumn keys must be unique, so the items are deduplicated by exactly the
                // string that the key lambda builds.
                items(
                    upcomingList.distinctBy { program -> "${program.startTime}-${program.title}" },
                    key = { program -> "${program.startTime}-${program.title}" },
                ) { item ->
                    val program = item
                    val isPast = program.endTime <= reference
                    val isCurrent = reference >= program.startTime && reference < program.endTime
                    // Finished and started programs, including the current one, get an action when
                    // replay is allowed; future programs get none. Adding the offset back returns
                    // the start to the time base of currentTime. A 60-minute program yields
                    // programMinutes 90.
                    val action =
                        if (replayable && (isPast || reference >= program.startTime)) {
                            val replayStart = epgOffsetMs() + program.startTime
                            // Program length in minutes plus a 30 minute margin
                            val programMinutes = ((program.endTime - program.startTime) / 60000L).toInt() + 30
                            // Remembering on these inputs keeps the same ReplayAction instance
                            // across recompositions until one of them changes.
                            remember(onReplay, replayStart, programMinutes) {
                                ReplayAction(onReplay, replayStart, programMinutes)
                            }
                        } else {
                            null
                        }
                    // Receives the raw currentTime rather than the reference, because the row
                    // subtracts the offset itself for its progress and minutes.
                    ScheduleRow(program, isCurrent, isPast, action, currentTime, language, compact, isTv, showDescriptions)
                }
            }
        } else if (loading) {
            if (showSkeleton) {
                Column(verticalArrangement = Arrangement.spacedBy((if (compact) 6f else 9f).dp)) {
                    for (i in 0 until 4) {
                        ScheduleSkeletonRow(compact, isTv, (if (i == 0) 0.85f else if (i == 1) 0.65f else if (i == 2) 0.75f else 0.55f))
                    }
                }
            } else {
                Spacer(Modifier.height(1.dp))
            }
        } else {
            Text(
                scheduleEmpty(language),
                color = textSecondary,
                fontSize = (if (compact) 10f else 12f).sp,
            )
        }
    }
}

/**
 * One guide row. On TV it reacts to focus and to the center or enter keys. Elsewhere it reacts to
 * taps, starting replay only for past rows and otherwise toggling the description, so a current
 * row with an action expands on tap.
 */
@Composable
fun ScheduleRow(
    program: XtreamEpgProgram,
    isCurrent: Boolean,
    isPast: Boolean = false,
    onReplay: (() -> Unit)? = null,
    currentTime: Long,
    language: AppLanguage,
    compact: Boolean,
    isTv: Boolean,
    showDescription: Boolean = true,
) {
    // focused only changes on the TV path and expanded only on the touch path, so each flag stays
    // false in the other mode.
    var focused by remember { mutableStateOf(false) }
    var expanded by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    // A description appears only when it is not blank and the row is current, focused or expanded
    // by a tap.
    val showDescriptionText =
        showDescription && !program.description.isBlank() && (isCurrent || focused || expanded)
    val backgroundColor =
        if (focused) LivaColors.softFocus(focusedFill)
        else if (isCurrent) overlaySelectedFill
        else Color.Transparent
    val baseModifier = Modifier
        .fillMaxWidth()
        .clip(shape)
        .background(backgroundColor)
        .border(
            (if (focused) 2f else 0f).dp,
            if (focused) neonOrange else Color.Transparent,
            shape,
        )
    val interactionModifier =
        if (isTv) {
            // When there is no replay action the key handler returns false, so confirm keys fall
            // through to the default handling.
            Modifier
                .onFocusChanged { state -> focused = state.isFocused }
                .focusable()
                .onKeyEvent { event ->
                    val keyCode = event.nativeKeyEvent.keyCode
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER ||
                            keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) && onReplay != null
                    ) {
                        // Consume the whole press, act on release
                        if (event.nativeKeyEvent.action == KeyEvent.ACTION_UP) {
                            onReplay()
                        }
                        true
                    } else {
                        false
                    }
                }
        } else {
            Modifier.clickable {
                if (onReplay != null && isPast) {
                    onReplay()
                } else {
                    expanded = !expanded
                }
            }
        }

    // Background and border are applied before the interaction modifier and padding after it, so
    // the focus, click area and highlight all include the padding.
    Column(
        baseModifier
            .then(interactionModifier)
            .padding(horizontal = (if (compact) 6f else 10f).dp, vertical = (if (compact) 3f else 8f).dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The play icon marks exactly the rows that carry a replay action.
            if (onReplay != null) {
                Icon(
                    Icons.Filled.PlayArrow,
                    contentDescription = null,
                    modifier = Modifier.size((if (compact) 11f else 13f).dp),
                    tint = if (focused) LivaColors.onFocus(neonOrangeLight) else neonOrange,
                )
                Spacer(Modifier.width((if (compact) 4f else 6f).dp))
            }
            Text(
                formatEpgTime(program.startTime),
                Modifier.width((if (compact) 40f else 48f).dp),
                color = if (isCurrent) LivaColors.onFocusIf(focused, neonOrange) else textSecondary,
                fontSize = (if (compact) 10f else 12f).sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                program.title,
                Modifier.weight(1f),
                color = if (isPast) textSecondary else LivaColors.onFocusIf(focused, textPrimary),
                fontSize = (if (compact) 10f else 12f).sp,
                fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // Compact layouts hide the "now" badge and the remaining time unless running on TV.
            if (isCurrent && (!compact || isTv)) {
                Spacer(Modifier.width(6.dp))
                Box(
                    Modifier
                        .clip(RoundedCornerShape(5.dp))
                        .background(neonOrange)
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                ) {
                    Text(
                        scheduleNow(language),
                        color = LivaColors.onAccent,
                        fontSize = (if (compact) 7f else 9f).sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                    )
                }
            }
        }
        if (isCurrent) {
            Spacer(Modifier.height((if (compact) 2f else 6f).dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier
                        .weight(1f)
                        .height(3.dp)
                        .clip(RoundedCornerShape(50.dp))
                        .background(borderDark)
                ) {
                    // The inner bar's width share comes from epgProgress, so it fills from 0 to
                    // the full track.
                    Box(
                        Modifier
                            .fillMaxWidth(epgProgress(program, currentTime))
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(50.dp))
                            .background(neonOrange)
                    )
                }
                if (!compact || isTv) {
                    Spacer(Modifier.width(8.dp))
                    // Integer division truncates: 150,000 ms left shows as 2 minutes. The clamp
                    // below keeps the value at 0 if time has passed the end before the list is
                    // recomputed.
                    val minutesLeft = (program.endTime - (currentTime - epgOffsetMs())) / 60000L
                    Text(
                        scheduleRemaining(language, minutesLeft.coerceAtLeast(0L)),
                        color = LivaColors.onFocusIf(focused, textSecondary),
                        fontSize = 10.sp,
                        maxLines = 1,
                    )
                }
            }
        }
        if (showDescriptionText) {
            Spacer(Modifier.height((if (compact) 3f else 5f).dp))
            Text(
                program.description,
                color = LivaColors.onFocusIf(focused, textSecondary),
                fontSize = (if (compact) 9f else 11f).sp,
                lineHeight = (if (compact) 12f else 14f).sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = if (isCurrent) 3 else 4,
            )
        }
    }
}

/**
 * Two placeholder bars whose alpha pulses between 0.35 and 0.8, reversing every 700 ms. fraction
 * sets the width share the second bar takes of the space left in the row.
 */
@Composable
fun ScheduleSkeletonRow(compact: Boolean, isTv: Boolean, fraction: Float) {
    val alpha by rememberInfiniteTransition("skeleton").animateFloat(
        0.35f,
        0.8f,
        infiniteRepeatable(tween(700), RepeatMode.Reverse),
        label = "skeletonAlpha",
    )
    val barHeight = (if (compact) 10f else 12f).dp
    Row(
        Modifier.padding(horizontal = (if (compact) 7f else 10f).dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .width(34.dp)
                .height(barHeight)
                .clip(RoundedCornerShape(4.dp))
                .background(borderDark.copy(alpha = alpha))
        )
        Spacer(Modifier.width(10.dp))
        Box(
            Modifier
                .fillMaxWidth(fraction)
                .height(barHeight)
                .clip(RoundedCornerShape(4.dp))
                .background(borderDark.copy(alpha = alpha))
        )
    }
}

/**
 * Converts the hour setting to milliseconds, so 2 becomes 7,200,000. It is read on every call, so
 * a changed setting applies the next time it is called.
 */
fun epgOffsetMs(): Long = SettingsStore.current.epgOffsetHours * 3600000L

/**
 * A zero or negative duration returns 0 to avoid division by zero. Example: start 0, end 3,600,000
 * and a reference of 900,000 give 0.25, clamped to the range 0 to 1.
 */
fun epgProgress(program: XtreamEpgProgram, now: Long): Float {
    val duration = program.endTime - program.startTime
    if (duration <= 0L) {
        return 0f
    }
    return ((now - epgOffsetMs() - program.startTime).toFloat() / duration).coerceIn(0f, 1f)
}

/**
 * Takes the first match in list order, with the end time exclusive, and returns null when no
 * program covers the reference.
 */
fun findCurrentProgram(list: List<XtreamEpgProgram>, now: Long): XtreamEpgProgram? {
    val reference = now - epgOffsetMs()
    return list.firstOrNull { program -> reference >= program.startTime && reference < program.endTime }
}

/**
 * Only programs starting strictly after the reference count; a program that started exactly now is
 * current, not next. Returns null when none qualify.
 */
fun findNextProgram(list: List<XtreamEpgProgram>, now: Long): XtreamEpgProgram? {
    val reference = now - epgOffsetMs()
    return list.filter { program -> program.startTime > reference }.minByOrNull { program -> program.startTime }
}

/**
 * Adds the offset back, then prints the hour and minute in the device's default zone using a
 * 24-hour clock.
 */
fun formatEpgTime(time: Long): String =
    Instant.ofEpochMilli(epgOffsetMs() + time)
        .atZone(ZoneId.systemDefault())
        .format(DateTimeFormatter.ofPattern("HH:mm"))

fun scheduleEmpty(language: AppLanguage): String = tr(language, R.string.no_tv_guide_information)

fun scheduleNow(language: AppLanguage): String = tr(language, R.string.now)

fun scheduleRemaining(language: AppLanguage, minutes: Long): String = tr(language, R.string.min_left, minutes)

fun scheduleTitle(language: AppLanguage): String = tr(language, R.string.tv_guide_4)
