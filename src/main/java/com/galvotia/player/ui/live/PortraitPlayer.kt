package com.galvotia.player.ui.live

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.data.xtream.XtreamEpgProgram
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.RemoteImage
import com.galvotia.player.ui.theme.LivaColors

/** True while the phone is held upright; a locked player keeps the orientation it had. */
@Composable
fun rememberPlayerPortrait(enabled: Boolean, locked: Boolean): Boolean {
    val portrait = enabled && LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    val last = remember { mutableStateOf(portrait) }
    if (!locked) last.value = portrait
    return last.value
}

/** Round icon with its label under it, for the portrait menu row. */
@Composable
fun PortraitIconButton(
    icon: ImageVector,
    label: String,
    selected: Boolean = false,
    tint: Color? = null,
    onClick: () -> Unit,
) {
    Column(
        Modifier.clip(RoundedCornerShape(12.dp)).clickable(onClick = onClick).padding(horizontal = 8.dp, vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            icon, label,
            Modifier.size(36.dp).clip(RoundedCornerShape(50)).background(if (selected) OverlayAccent else LivaColors.surface).padding(8.dp),
            tint = tint ?: if (selected) LivaColors.onAccent else OverlayAccent,
        )
        Spacer(Modifier.height(3.dp))
        Text(label, color = OverlayTextSecondary, fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * The panel under the video in portrait: channel and programme, catch-up bar, technical badges,
 * the menu row, the settings panel, then the categories and the channels of the browsed one.
 */
@Composable
fun PortraitLivePanel(
    language: AppLanguage,
    strings: LiveStrings,
    channel: XtreamLiveChannel,
    title: String,
    currentProgram: XtreamEpgProgram?,
    nextProgram: XtreamEpgProgram?,
    nowMs: Long,
    catchupBar: (@Composable () -> Unit)?,
    techInfo: @Composable () -> Unit,
    menuItems: @Composable () -> Unit,
    menuCount: Int,
    settingsPanel: (@Composable () -> Unit)?,
    categoryEntries: List<CategoryEntry>,
    browseCategoryId: String,
    browseChannels: List<XtreamLiveChannel>,
    allChannels: List<XtreamLiveChannel>,
    favoriteIds: Set<Int>,
    mixed: Boolean,
    onBrowseCategory: (String) -> Unit,
    onPick: (XtreamLiveChannel, String) -> Unit,
    onCategory: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val showCategories = remember { mutableStateOf(false) }
    Column(modifier.fillMaxWidth().background(LivaColors.background).padding(horizontal = 12.dp, vertical = 8.dp)) {
        Text(title, color = OverlayTextPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(
            (currentProgram?.let { formatEpgTime(it.startTime) + "  " + it.title } ?: strings.noEpg) +
                (nextProgram?.let { "   \u2192 " + formatEpgTime(it.startTime) + "  " + it.title } ?: ""),
            color = OverlayTextSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        if (catchupBar != null) catchupBar()
        techInfo()
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = if (menuCount <= 5) Arrangement.SpaceEvenly else Arrangement.spacedBy(4.dp),
        ) { menuItems() }
        if (settingsPanel != null) settingsPanel()
        Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                categoryEntries.firstOrNull { it.id == browseCategoryId }?.name ?: strings.all,
                Modifier.weight(1f).clip(RoundedCornerShape(10.dp)).clickable { showCategories.value = !showCategories.value }
                    .padding(8.dp),
                color = OverlayAccent, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.width(8.dp))
            Text(strings.categories, Modifier.clickable { showCategories.value = !showCategories.value }, color = OverlayTextSecondary, fontSize = 12.sp)
        }
        if (showCategories.value) {
            val content = PortraitCategoryListItem(categoryEntries, browseCategoryId) { id ->
                showCategories.value = false
                onBrowseCategory(id)
            }
            LazyColumn(Modifier.weight(1f)) { items(categoryEntries.size, key = { categoryEntries[it].id }) { content(this, it) } }
        } else {
            val shown = browseChannels.ifEmpty { allChannels }
            val content = PortraitLiveItem(shown, channel, favoriteIds, { LiveChannelActions.open(it.streamId, browseCategoryId) }, mixed, nowMs) { picked, _ ->
                onPick(picked, browseCategoryId)
                onCategory(browseCategoryId)
            }
            LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                items(shown.size, key = { shown[it].streamId }) { content(this, it) }
            }
        }
    }
}

/** A search result in portrait: the channel's logo (none for a category), its name and where it is. */
@Composable
fun PortraitResultRow(channel: XtreamLiveChannel?, title: String, subtitle: String?, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(LivaColors.surface).clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (channel != null) {
            RemoteImage(channel.streamIcon, null, Modifier.size(34.dp).clip(logoShape).background(LivaColors.logoPlate))
            Spacer(Modifier.width(10.dp))
        }
        Column(Modifier.weight(1f)) {
            Text(title, color = OverlayTextPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (subtitle != null) Text(subtitle, color = OverlayTextSecondary, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
