package com.galvotia.player.ui.live

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.theme.LivaColors

// Kotlin form of the composables that MergedLiveKt.java holds in decompiled form.

/** Localized loading text, with the category passed as the argument. */
fun AppLanguage.mergeLoadingText(category: String): String = tr(this, R.string.loading_channels_2, category)

/**
 * Kategorinin kaynak rengini nokta olarak gösterir; "u_" kategorilerinde
 * renk bulunamazsa vurgu rengi kullanılır.
 */
@Composable
fun CategorySourceBadge(category: String, compact: Boolean = false, modifier: Modifier = Modifier) {
    val version = MergedLive.version
    if (category.startsWith("u_")) {
        // Only "u_" categories read UserLive's version and fall back to the accent colour.
        val userVersion = UserLive.version
        val color = remember(version, category, userVersion) { MergedLive.categoryColor(category) }
        SourceDot(color ?: LivaColors.accent, compact, modifier)
    } else {
        SourceDot(remember(version, category) { MergedLive.categoryColor(category) }, compact, modifier)
    }
}

/** A dot in the given colour, 8 dp when compact and 10 dp otherwise; a null colour draws nothing. */
@Composable
fun SourceDot(color: Color?, compact: Boolean = false, modifier: Modifier = Modifier) {
    if (color == null) return
    Box(
        modifier.size(if (compact) 8.dp else 10.dp).clip(CircleShape).background(color)
            .border(1.dp, LivaColors.surfaceDeep.copy(alpha = 0.7f), CircleShape)
    )
}

/** The text in AccentLight on a SurfaceDeep chip; null or blank text draws nothing. */
@Composable
fun SourceBadgeText(text: String?, compact: Boolean = false, modifier: Modifier = Modifier) {
    if (text == null || text.isBlank()) return
    Text(
        text,
        modifier.widthIn(max = if (compact) 56.dp else 76.dp).clip(RoundedCornerShape(4.dp))
            .background(LivaColors.surfaceDeep.copy(alpha = 0.85f)).padding(horizontal = 4.dp, vertical = 1.dp),
        color = LivaColors.accentLight,
        fontSize = if (compact) 7.sp else 8.sp,
        fontWeight = FontWeight.SemiBold,
        lineHeight = if (compact) 9.sp else 10.sp,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1,
    )
}

/** The source label of a merged channel. */
@Composable
fun ChannelSourceBadge(streamId: Int, compact: Boolean = false, modifier: Modifier = Modifier) {
    val version = MergedLive.version
    SourceBadgeText(remember(version, streamId) { MergedLive.sourceLabel(streamId) }, compact, modifier)
}

/** The source colour of a merged channel as a dot. */
@Composable
fun ChannelSourceDot(streamId: Int, compact: Boolean = false, modifier: Modifier = Modifier) {
    val version = MergedLive.version
    SourceDot(remember(version, streamId) { MergedLive.sourceColor(streamId) }, compact, modifier)
}
