/*
 * Draws a player overlay with the local time as HH:mm and an optional badge showing active and
 * maximum account connections, placed in a corner chosen in the app settings. PlayerClock reads
 * the settings, picks the corner, refreshes the clock text once per minute from a coroutine and
 * stacks the clock above ConnectionBadge. rememberVodConnectionCount supplies the badge pair: it
 * takes the credentials out of a VOD stream URL with xtreamAccountFromVodUrl, then polls the
 * account info at the intervals given by connectionCheckDelay.
 */
package com.galvotia.player.ui.common

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.data.settings.ClockPosition
import com.galvotia.player.data.settings.rememberAppSettings
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.People
import androidx.compose.ui.graphics.vector.ImageVector
import com.galvotia.player.data.xtream.XtreamApi
import kotlinx.coroutines.delay
import java.util.Calendar
import java.util.Locale

@Composable
fun ConnectionBadge(
    connections: Pair<Int, Int>,
    isSmall: Boolean,
    isMedium: Boolean,
    style: TextStyle = TextStyle(
        shadow = Shadow(Color.Black.copy(alpha = 0.75f), Offset(0f, 2f), 8f),
    ),
) {
    // The warning state starts once the active count reaches the maximum. For example, 2/2 or 3/2
    // turns both the icon and the text red, while 1/2 keeps a green icon and white text.
    val warning = connections.first >= connections.second
    val color = if (warning) Color(0xFFFF5C5C) else Color(0xFF4ADE80)
    // isSmall wins over isMedium. PlayerClock passes its TV flag as isSmall and its compact-device
    // flag as isMedium.
    val fontSize = if (isSmall) 11.sp else if (isMedium) 12.sp else 14.sp
    val iconSize = if (isSmall) 13.dp else if (isMedium) 14.dp else 16.dp

    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            imageVector = connectionIcon(),
            contentDescription = null,
            modifier = Modifier.size(iconSize),
            tint = color,
        )
        Spacer(Modifier.width(4.dp))
        Text(
            text = "${connections.first}/${connections.second}",
            color = if (warning) color else Color.White.copy(alpha = 0.9f),
            fontSize = fontSize,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            style = style,
        )
    }
}

@Composable
fun BoxScope.PlayerClock(
    avoidLeft: Boolean = false,
    centered: Boolean = false,
    connections: Pair<Int, Int>? = null,
) {
    val settings = rememberAppSettings()
    val position = settings.playerClock
    val showClock = position != ClockPosition.OFF
    // The badge is kept only when the setting is on and the maximum is positive, so a pair such as
    // 1/0 is never shown.
    val badge = connections?.takeIf { settings.showConnections && it.second > 0 }
    // With nothing to draw, the function returns before the timer effect is started.
    if (!showClock && badge == null) return
    // When the clock is off but the badge shows, the badge takes the top-right slot. avoidLeft
    // moves only a top-left clock to the right; a bottom-left clock stays where it is.
    val clockPosition = when {
        !showClock -> ClockPosition.TOP_RIGHT
        avoidLeft && position == ClockPosition.TOP_LEFT -> ClockPosition.TOP_RIGHT
        else -> position
    }
    val nowText = remember { mutableStateOf(playerClockText()) }

    // The loop runs for as long as this composable stays in composition, and it is cancelled when
    // it leaves. For example, at 45 300 ms into a minute it sleeps 14 700 + 50 = 14 750 ms, so it
    // wakes 50 ms after the boundary.
    LaunchedEffect(Unit) {
        while (true) {
            nowText.value = playerClockText()
            val now = System.currentTimeMillis()
            // Wake up just after the next minute boundary.
            delay((60_000L - now % 60_000L) + 50L)
        }
    }

    val context = LocalContext.current
    val isTv = remember(context) { context.isTvDevice() }
    val isCompactDevice = isCompactDevice()
    val alignment = when (clockPosition) {
        ClockPosition.TOP_LEFT -> Alignment.TopStart
        ClockPosition.BOTTOM_LEFT -> Alignment.BottomStart
        ClockPosition.BOTTOM_RIGHT -> Alignment.BottomEnd
        else -> if (centered) Alignment.TopCenter else Alignment.TopEnd
    }
    val horizontalAlignment = when (clockPosition) {
        ClockPosition.TOP_LEFT, ClockPosition.BOTTOM_LEFT -> Alignment.Start
        else -> Alignment.End
    }
    val textStyle = TextStyle(
        shadow = Shadow(Color.Black.copy(alpha = 0.75f), Offset(0f, 2f), 8f),
    )

    val edgePadding = when {
        isTv -> 12.dp
        isCompactDevice -> 14.dp
        else -> 20.dp
    }
    val horizontalPadding = if (isTv) 6.dp else 9.dp
    val verticalPadding = if (isTv) 1.dp else 3.dp
    Column(
        modifier = Modifier
            .align(alignment)
            .then(stableInsets())
            .padding(edgePadding)
            .padding(horizontal = horizontalPadding, vertical = verticalPadding),
        horizontalAlignment = horizontalAlignment,
        verticalArrangement = Arrangement.Top,
    ) {
        if (showClock) {
            val clockFontSize = when {
                isTv -> 14.sp
                isCompactDevice -> 15.sp
                else -> 18.sp
            }
            Text(
                text = nowText.value,
                color = Color.White.copy(alpha = 0.92f),
                fontSize = clockFontSize,
                fontWeight = FontWeight.SemiBold,
                style = textStyle,
            )
        }
        // The badge sits under the clock in the same column and reuses its shadowed text style.
        badge?.let { ConnectionBadge(it, isTv, isCompactDevice, textStyle) }
    }
}

/** Icon of the connections badge. */
private fun connectionIcon(): ImageVector = Icons.Filled.People

/**
 * Attempt 0 waits 15 s, attempt 1 waits 30 s, and every later attempt waits 120 s.
 */
fun connectionCheckDelay(attempt: Int): Long = when (attempt) {
    0 -> 15_000L
    1 -> 30_000L
    else -> 120_000L
}

/**
 * Calendar.getInstance uses the default time zone, and Locale.ROOT keeps ASCII digits. For
 * example, 9:05 in the morning gives "09:05".
 */
fun playerClockText(time: Long = System.currentTimeMillis()): String {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = time
    return String.format(
        Locale.ROOT,
        "%02d:%02d",
        calendar.get(Calendar.HOUR_OF_DAY),
        calendar.get(Calendar.MINUTE),
    )
}

@Composable
fun rememberVodConnectionCount(streamUrl: String): Pair<Int, Int>? {
    val showConnections = rememberAppSettings().showConnections
    val connections = remember { mutableStateOf<Pair<Int, Int>?>(null) }
    // The effect restarts when the setting or the URL changes. Clearing the value first keeps a
    // count from the previous stream off screen.
    LaunchedEffect(showConnections, streamUrl) {
        connections.value = null
        if (!showConnections) return@LaunchedEffect
        val account = xtreamAccountFromVodUrl(streamUrl) ?: return@LaunchedEffect
        var attempt = 0
        // The first request comes after 15 s, the next after 30 s, and then one every 120 s.
        delay(connectionCheckDelay(attempt++))
        while (true) {
            val api = XtreamApi(account.first, account.second, account.third)
            // A failed request, or a maximum of zero, sets null and hides the badge until a later
            // poll succeeds.
            connections.value = api.loadAccountInfo().getOrNull()?.let {
                Pair(it.activeConnections, it.maxConnections).takeIf { count -> count.second > 0 }
            }
            delay(connectionCheckDelay(attempt++))
        }
    }
    return connections.value
}

fun xtreamAccountFromVodUrl(url: String): Triple<String, String, String>? {
    val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return null
    if (!uri.scheme.equals("http", ignoreCase = true)) return null
    val authority = uri.encodedAuthority ?: return null
    val segments = uri.pathSegments ?: return null
    val marker = segments.indexOfFirst { it == "movie" || it == "series" }
    // After the marker there must be a username, a password and at least one further segment.
    if (marker < 0 || segments.size < marker + 4) return null
    val username = segments[marker + 1]
    val password = segments[marker + 2]
    if (username.isBlank() || password.isBlank()) return null
    return Triple("${uri.scheme}://$authority${segments.take(marker).joinToString("/").takeIf(String::isNotBlank)?.let { "/$it" }.orEmpty()}", username, password)
}
