package com.galvotia.player.ui.live

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.ui.common.isTvDevice
import com.galvotia.player.ui.common.playerClockText
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.delay

/** Fill of the HDR technical badge. */
private val HdrBadgeFill = Color(0xFF7C3AED)

/**
 * Rounded pill with the channel number, logo, name and a wall clock.
 * With [nameOnly] only the channel name is shown.
 */
@Composable
private fun LiveInfoPill(
    channel: XtreamLiveChannel,
    number: Int?,
    nameOnly: Boolean,
    compact: Boolean,
    medium: Boolean,
    modifier: Modifier = Modifier,
) {
    // Compact wins over medium when both are set, here and for the logo size.
    val fontSize = when {
        compact -> 14.sp
        medium -> 17.sp
        else -> 19.sp
    }
    val logoSize = when {
        compact -> 26.0f
        medium -> 32.0f
        else -> 36.0f
    }
    // Seeded with the current time so the first frame shows a clock before the effect's first
    // pass.
    var clock by remember { mutableStateOf(playerClockText()) }
    // Keyed on Unit, so the loop starts once and is cancelled when the pill leaves composition.
    LaunchedEffect(Unit) {
        while (true) {
            clock = playerClockText()
            // Delay is measured from the minute boundary, not from the last update, so ticks don't
            // drift. E.g. now % 60000 = 59000 gives 1050 ms; exactly on the boundary gives 60050
            // ms. The extra 50 ms makes the next read fall inside the new minute.
            val now = System.currentTimeMillis()
            // Wake just after the next minute boundary.
            delay(60050L - now % 60000L)
        }
    }
    Row(
        modifier = modifier
            .widthIn(max = if (compact) 340.dp else 560.dp)
            .clip(CircleShape)
            .background(LivaColors.scrim.copy(alpha = 0.82f))
            .border(1.dp, LivaColors.accent.copy(alpha = 0.55f), CircleShape)
            .padding(
                start = when {
                    // nameOnly wins over compact; with no number or logo, the name gets a wider
                    // inset.
                    nameOnly -> 20.dp
                    compact -> 8.dp
                    else -> 10.dp
                },
                top = if (compact) 6.dp else 8.dp,
                end = if (compact) 16.dp else 22.dp,
                bottom = if (compact) 6.dp else 8.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (!nameOnly) {
            if (number != null) {
                Text(
                    text = number.toString(),
                    modifier = Modifier.padding(start = if (compact) 6.dp else 8.dp),
                    color = LivaColors.accent,
                    fontSize = fontSize,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                )
                Spacer(Modifier.width(if (compact) 8.dp else 10.dp))
            }
            Box(
                modifier = Modifier
                    .size(logoSize.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color.White.copy(alpha = 0.08f)),
                contentAlignment = Alignment.Center,
            ) {
                // The logo is 4 dp smaller than its box, leaving a 2 dp rim per side, e.g. 36
                // gives 32.
                ChannelLogo(channel, Modifier.size((logoSize - 4.0f).dp))
            }
            Spacer(Modifier.width(if (!compact) 12.dp else 8.dp))
        }
        // weight with fill = false lets only the name shrink and ellipsize, so the number, logo
        // and clock keep their width within the max width.
        Text(
            text = channel.name,
            modifier = Modifier.weight(1.0f, fill = false),
            color = Color.White,
            fontSize = fontSize,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        if (!nameOnly) {
            Spacer(Modifier.width(if (compact) 10.dp else 14.dp))
            // Thin divider before the clock.
            Box(
                Modifier
                    .width(1.dp)
                    .height((logoSize - 6.0f).dp)
                    .background(Color.White.copy(alpha = 0.35f))
            )
            Spacer(Modifier.width(if (compact) 10.dp else 14.dp))
            Text(
                text = clock,
                color = Color.White,
                fontSize = fontSize,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
        }
    }
}

/** Small rounded badge; blank text or a lone dash shows nothing. */
@Composable
fun TechnicalBadge(text: String, compact: Boolean = false, kind: BadgeKind = BadgeKind.PLAIN) {
    if (text.isBlank() || text == "\u2014") return
    val context = LocalContext.current
    // Compact badges skip the TV device lookup.
    val isTv = if (!compact) remember(context) { isTvDevice(context) } else false
    val background = when (kind) {
        BadgeKind.QUALITY -> LivaColors.accent
        BadgeKind.HDR -> HdrBadgeFill
        else -> LivaColors.chipVeil
    }
    Surface(shape = RoundedCornerShape(5.dp), color = background) {
        // Unspecified makes the text fall back to the content color set around it; only TV forces
        // white.
        Text(text = text, color = if (isTv) Color.White else Color.Unspecified)
    }
}
