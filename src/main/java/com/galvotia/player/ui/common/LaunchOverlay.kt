/*
 * Draws a full-screen launch placeholder that shows a bare backdrop during an optional delay, then
 * a soft accent glow, a spinner framing a kind-specific icon, and a localized title and hint.
 * launchStrings builds both texts from the language and LaunchKind, and launchIcon maps the same
 * kind to its icon. The delay is tracked by one remembered flag that a launched effect flips once.
 */
package com.galvotia.player.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.NewReleases
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.delay

/**
 * These are getters rather than stored values, so each read fetches the current LivaColors entry.
 */
private val launchBackground: Color get() = LivaColors.Background
private val launchBorder: Color get() = LivaColors.Border
private val launchHint: Color get() = LivaColors.TextSecondary
private val launchOrange: Color get() = LivaColors.Accent
private val launchOrangeLight: Color get() = LivaColors.AccentLight
private val launchSurface: Color get() = LivaColors.Surface

/**
 * Full-screen, branded placeholder shown while playback / the target screen
 * prepares.
 *
 * [delayMs] shows only the plain backdrop until the delay has passed; after
 * that the spinner, icon and texts appear.
 */
@Composable
fun LaunchOverlay(
    language: AppLanguage,
    modifier: Modifier = Modifier,
    kind: LaunchKind = LaunchKind.LIVE,
    delayMs: Long = 0L,
) {
    // The texts are resolved on every composition, before the delay check, even when only the
    // backdrop is drawn.
    val s = launchStrings(language, kind)

    // Until `delayMs` has elapsed only the backdrop is drawn.
    var showState by remember { mutableStateOf(delayMs <= 0) }
    // While hidden, the effect flips showState after delayMs, and that state change recomposes
    // into the full branch below.
    if (!showState) {
        // Because it is keyed on Unit, recompositions during the wait do not restart the delay.
        LaunchedEffect(Unit) {
            // If the overlay leaves composition before this returns, the coroutine is cancelled
            // and showState stays false.
            delay(delayMs)
            showState = true
        }
        // For example, delayMs = 300 gives 300 ms of plain background with no spinner or text.
        Box(modifier.fillMaxSize().background(launchBackground))
        // This early return skips the content; a zero or negative delayMs never reaches here
        // because showState starts true.
        return
    }

    // The outer box centers the content column over the full-screen backdrop.
    Box(modifier.fillMaxSize().background(launchBackground), contentAlignment = Alignment.Center) {
        // Soft brand glow behind the mark.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        colors = listOf(launchOrange.copy(alpha = 0.12f), Color.Transparent),
                        radius = Float.POSITIVE_INFINITY,
                    ),
                ),
        )
        Column(
            Modifier.padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // This is an 88 dp rounded tile; the 62 dp spinner and 30 dp icon below are both
            // centered in it, with the icon drawn on top because it is declared later.
            Box(
                Modifier
                    .size(88.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(launchSurface)
                    .border(2.dp, launchBorder, RoundedCornerShape(24.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // No progress value is passed, so the indicator spins indefinitely.
                CircularProgressIndicator(
                    modifier = Modifier.size(62.dp),
                    color = launchOrange,
                    strokeWidth = 3.dp,
                )
                // The icon gets a null content description, so accessibility services receive no
                // label for it.
                Icon(launchIcon(kind), null, Modifier.size(30.dp), tint = launchOrangeLight)
            }
            Spacer(Modifier.height(22.dp))
            Text(
                text = s.title,
                color = launchOrange,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(9.dp))
            Text(
                text = s.hint,
                color = launchHint,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * This when expression must cover every LaunchKind, so adding a kind forces a new icon here.
 */
private fun launchIcon(kind: LaunchKind): ImageVector = when (kind) {
    LaunchKind.LIVE -> Icons.Default.Tv
    LaunchKind.MOVIES -> Icons.Default.Movie
    LaunchKind.SERIES -> Icons.Default.NewReleases
}

/**
 * The title is the same for every kind; only the hint varies.
 */
private fun launchTitle(language: AppLanguage): String = language.tr(R.string.starting)

private fun launchHint(language: AppLanguage, kind: LaunchKind): String = when (kind) {
    LaunchKind.LIVE -> language.tr(R.string.preparing_live_tv)
    LaunchKind.MOVIES -> language.tr(R.string.preparing_movies)
    LaunchKind.SERIES -> language.tr(R.string.preparing_series)
}

/**
 * This is public so callers can get the overlay's texts without drawing it; the default kind LIVE
 * matches LaunchOverlay's default.
 */
fun launchStrings(language: AppLanguage, kind: LaunchKind = LaunchKind.LIVE): LaunchStrings =
    LaunchStrings(launchTitle(language), launchHint(language, kind))
