package com.galvotia.player.ui.live

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import com.galvotia.player.R
import com.galvotia.player.data.settings.PlaylistAccount
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.theme.LivaColors
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

// True while content is composed inside the fullscreen channel drawer.
private val LocalInFullscreenDrawer = compositionLocalOf { false }

@Composable
private fun technicalBadge(kind: BadgeKind, compact: Boolean, wide: Boolean, text: String) {
    val color = when (kind) {
        BadgeKind.QUALITY -> LivaColors.onAccent
        BadgeKind.HDR -> Color.White
        BadgeKind.AUDIO -> overlayAccentLight
        BadgeKind.PLAIN -> overlayTextPrimary
    }
    Text(
        text = text,
        color = color,
        fontSize = if (compact) 8.sp else if (wide) 15.sp else 11.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(
            horizontal = if (compact) 3.dp else if (wide) 7.dp else 5.dp,
            vertical = if (compact) 1.dp else if (wide) 3.dp else 2.dp,
        ),
        maxLines = 1,
        lineHeight = if (compact) 10.sp else if (wide) 19.sp else 14.sp,
    )
}

fun announcedAudioLabel(player: ExoPlayer): String? {
    for (group in player.currentTracks.groups) {
        // Only the first track of the first non-empty audio group is labelled; null when no audio
        // group has tracks.
        if (group.type == C.TRACK_TYPE_AUDIO && group.length > 0) {
            val format = group.getTrackFormat(0)
            return audioCodecLabel(format.sampleMimeType, format.codecs)
        }
    }
    return null
}

// Counts all audio tracks and finds the flat index of the selected one (-1 if none).
fun audioTrackInfo(player: ExoPlayer): AudioTrackInfo {
    var selectedIndex = -1
    var trackCount = 0
    for (group in player.currentTracks.groups) {
        if (group.type == C.TRACK_TYPE_AUDIO) {
            for (trackIndex in 0 until group.length) {
                if (group.isTrackSelected(trackIndex)) {
                    // The index runs across all audio groups, and if several tracks report
                    // selected, the last one wins.
                    selectedIndex = trackCount
                }
                trackCount++
            }
        }
    }
    return AudioTrackInfo(trackCount, selectedIndex)
}

/**
 * Integer division truncates, so 2999 ms shows as "Buffer 2s".
 */
fun bufferBadge(bufferMs: Long): String = "Buffer " + bufferMs / 1000L + "s"

fun catchupBackLabel(language: AppLanguage): String = tr(language, R.string.s_10_min)

/**
 * Uses the device time zone and a 24-hour clock.
 */
fun catchupClock(timeMs: Long): String =
    Instant.ofEpochMilli(timeMs).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("HH:mm"))

fun catchupDelay(delayMs: Long, language: AppLanguage): String {
    // Negative delays clamp to 0; e.g. 4,500,000 ms is 75 minutes, shown as "−1:15".
    val totalMinutes = (delayMs / 60_000L).coerceAtLeast(0L)
    val hours = totalMinutes / 60L
    val minutes = totalMinutes % 60L
    if (hours > 0L) {
        return "\u2212" + hours + ":" + minutes.toString().padStart(2, '0')
    }
    // Under an hour the localized minutes string is used instead of the h:mm form.
    return tr(language, R.string.catchup_minutes, minutes)
}

fun catchupHint(language: AppLanguage): String = tr(language, R.string.ok_rewind)

fun catchupLiveLabel(language: AppLanguage): String = tr(language, R.string.live_2)

fun catchupSeekHint(language: AppLanguage): String = tr(language, R.string.move_ok_confirm)

// Negative transparency means the setting is off and a fixed scrim alpha is used.
@Composable
private fun drawerPanelColor(): Color {
    val transparency = drawerTransparency()
    val scrim = LivaColors.scrim
    if (transparency < 0) {
        return scrim.copy(alpha = 0.35f)
    }
    // Maps 0–100 onto 0.92–0 alpha, e.g. 50 gives (1 − 0.5) × 0.92 = 0.46.
    return scrim.copy(alpha = (1.0f - transparency / 100.0f) * 0.92f)
}

@Composable
private fun drawerRowFill(): Color {
    // Outside the fullscreen drawer the setting is ignored and the default row fill is used.
    val transparency = if (LocalInFullscreenDrawer.current) drawerTransparency() else -1
    if (transparency < 0) {
        return LivaColors.rowFill(overlayRowFill)
    }
    // Scales the row's own alpha rather than replacing it, so 100 makes the row fully clear.
    return overlayRowFill.copy(alpha = (1.0f - transparency / 100.0f) * overlayRowFill.alpha)
}

// Adds a text shadow once the drawer gets too see-through for plain text to stay readable.
@Composable
private fun drawerTextStyle(): TextStyle {
    val base = LocalTextStyle.current
    val transparency = drawerTransparency()
    // A negative value (setting off) also gets the shadow; only an explicit 0–39 keeps the plain
    // style.
    if (transparency >= 0 && transparency < 40) {
        return base
    }
    return base.copy(
        shadow = Shadow(
            color = Color.Black.copy(alpha = 0.95f),
            offset = Offset(0.0f, 1.5f),
            blurRadius = 5.0f,
        )
    )
}

@Composable
private fun drawerTransparency(): Int =
    SettingsStore.state.collectAsState().value.menuTransparency

fun droppedBadge(droppedFrames: Int, language: AppLanguage): String =
    tr(language, R.string.dropped) + " " + droppedFrames

fun liveAccountKey(accountIndex: Int, serverUrl: String, username: String): String {
    // A resolved account overrides the passed values; trimming makes whitespace variants share one
    // key.
    val account: PlaylistAccount? = MergedLive.resolve(accountIndex)?.account
    if (account != null) {
        return account.serverUrl.trim() + "|" + account.username.trim()
    }
    return serverUrl.trim() + "|" + username.trim()
}
