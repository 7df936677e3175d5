/*
 * Builds the portrait layout of the live player. rememberPlayerPortrait works out whether the
 * portrait panel applies from the system orientation, the auto-rotate setting, a landscape-first
 * phase and a lock. PortraitLivePanel then lays out the channel details, menus and a list under
 * the video. The panel keeps its own list mode (channels, categories or search) and a debounced
 * search, whose results are computed off the main thread from keys rebuilt per channel list. The
 * row and icon-button composables are shared building blocks, and searchKey gives the folded form
 * that the query is matched in.
 */
package com.galvotia.player.ui.live

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.provider.Settings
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.data.xtream.XtreamEpgProgram
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.RemoteImage
import com.galvotia.player.ui.common.isTvDevice
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * True while the phone is held upright; a locked player keeps the orientation it had. A phone's
 * player ([enabled]) is held in landscape until the phone was turned sideways and upright again;
 * then, while the system's auto-rotate is on, it turns with the phone, and sensor landscape comes
 * back when that ends. A TV's player leaves the orientation unspecified when it closes.
 */
@Composable
fun rememberPlayerPortrait(enabled: Boolean, locked: Boolean): Boolean {
    // A context that is not an Activity leaves activity null, and the orientation requests made
    // here through ?. then do nothing.
    val context = LocalContext.current
    val activity = context as? Activity
    // Mirrors the system auto-rotate switch; it starts false and is set through the observer
    // registered below.
    val autoRotate = remember { mutableStateOf(false) }
    // Starts true, so an enabled player is first held in landscape; nothing in this function sets
    // it, it is only handed to the landscape listener.
    val forceLandscape = remember { mutableStateOf(true) }
    // Keyed on enabled alone, so the observer lives as long as the player is enabled; when
    // disabled, the effect only returns OrientationRestore, given whether this is a TV and the
    // activity, as its disposal.
    DisposableEffect(enabled) {
        if (!enabled) return@DisposableEffect OrientationRestore(isTvDevice(context), activity)
        val observer = AutoRotateObserver(context, autoRotate, Handler(Looper.getMainLooper()))
        context.contentResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, observer)
        // Called once by hand so autoRotate takes the setting's current value without waiting for
        // the first change notification.
        observer.onChange(false)
        ObserverUnregister(this, context, observer)
    }
    // Keyed on the combined flag: the listener starts when the player is enabled in the landscape
    // phase and is disposed as soon as either turns false, and each start gets a fresh BooleanRef.
    DisposableEffect(enabled && forceLandscape.value) {
        if (!enabled || !forceLandscape.value) return@DisposableEffect onDispose { }
        val listener = OrientationLandscapeListener(context, Ref.BooleanRef(), forceLandscape)
        listener.enable()
        ListenerDisable(this, listener)
    }
    // Sensor rotation is requested only after the landscape phase has ended and while auto-rotate
    // is on; e.g. enabled, forceLandscape false and autoRotate true gives true, and switching
    // auto-rotate off drops it to false, disposing the request through OrientationReset.
    val turning = enabled && !forceLandscape.value && autoRotate.value
    DisposableEffect(turning) {
        if (turning) activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        OrientationReset(turning, activity)
    }
    // A disabled player is never reported as portrait, whatever the device orientation.
    val portrait = enabled && LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    val last = remember { mutableStateOf(portrait) }
    // While locked, the value from before the lock is kept: locked in portrait and turned to
    // landscape, this still returns true until unlocked, when it takes the current orientation at
    // once.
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
        // RoundedCornerShape(50) is 50 percent, a circle; selected fills it with the accent and
        // draws the icon in onAccent, and a given tint overrides the icon color in both states.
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
    // Local list mode; it starts at the channel list each time the panel enters composition, and
    // every pick below resets it to CHANNELS.
    val mode = remember { mutableStateOf(PortraitListMode.CHANNELS) }
    val query = remember { mutableStateOf("") }
    val results = remember { mutableStateOf(PortraitResults(emptyList(), emptyList())) }
    // Search keys are rebuilt only when allChannels changes.
    val keys = remember(allChannels) { channelSearchKeys(allChannels) }
    val searchFocus = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current
    // Runs on each mode change; entering SEARCH focuses the field, with the keyboard controller,
    // after a delay.
    LaunchedEffect(mode.value) { if (mode.value == PortraitListMode.SEARCH) focusSearchAfterDelay(keyboard, searchFocus) }
    // Restarted on every query or keys change, which cancels a pending search, so with the 200 ms
    // delay below only the last of quickly typed characters reaches the fetcher; categoryEntries
    // and LiveLocks.locked are read as they are when the effect starts.
    LaunchedEffect(query.value, keys) {
        val wanted = searchKey(query.value)
        // Fewer than two characters after folding and trimming clears the results at once, without
        // the delay; e.g. " a" becomes "a", so nothing is searched.
        if (wanted.length < 2) {
            results.value = PortraitResults(emptyList(), emptyList())
            return@LaunchedEffect
        }
        delay(200)
        // The search runs on the Default dispatcher, and only the finished result is written back
        // to the state.
        results.value = withContext(Dispatchers.Default) {
            SearchResultsFetcher(keys, wanted, allChannels, LiveLocks.locked, categoryEntries)(this)
        }
    }
    Column(modifier.fillMaxWidth().background(LivaColors.background).padding(horizontal = 12.dp, vertical = 8.dp)) {
        Text(title, color = OverlayTextPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // A single line: the current programme as start time and title (or noEpg), then the next
        // one after an arrow when known; anything longer is cut with an ellipsis.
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
                Modifier.weight(1f).clip(RoundedCornerShape(10.dp)).clickable {
                    // Toggles between categories and channels; from search it goes to categories.
                    mode.value = if (mode.value == PortraitListMode.CATEGORIES) PortraitListMode.CHANNELS else PortraitListMode.CATEGORIES
                }
                    .padding(8.dp),
                color = OverlayAccent, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.width(8.dp))
            Icon(
                Icons.Filled.Search, strings.search,
                Modifier.size(32.dp).clip(RoundedCornerShape(50)).clickable {
                    // Toggles search; leaving search keeps the query and results, so reopening
                    // shows them again.
                    mode.value = if (mode.value == PortraitListMode.SEARCH) PortraitListMode.CHANNELS else PortraitListMode.SEARCH
                }.padding(6.dp),
                tint = if (mode.value == PortraitListMode.SEARCH) OverlayAccent else OverlayTextSecondary,
            )
        }
        if (mode.value == PortraitListMode.SEARCH) {
            OutlinedTextField(
                query.value, { query.value = it }, Modifier.fillMaxWidth().focusRequester(searchFocus),
                placeholder = { Text(strings.search, fontSize = 13.sp) }, singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(focusedTextColor = OverlayTextPrimary, unfocusedTextColor = OverlayTextPrimary),
            )
            val found = results.value
            val names = remember(categoryEntries) { categoryEntries.associate { it.id to it.name } }
            // A null id only returns to the channel list without browsing.
            val categoryRows = PortraitSearchResultsItem(found.categories) { id ->
                mode.value = PortraitListMode.CHANNELS
                if (id != null) onBrowseCategory(id)
            }
            val channelRows = SearchResultItem(found.channels, names) { picked ->
                mode.value = PortraitListMode.CHANNELS
                // A search pick passes the channel's own category, not the browsed one.
                onPick(picked, picked.categoryId)
            }
            LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The "c" prefix keeps category keys apart from channel keys in the one list;
                // channel keys are stream ids, so each must occur once in the results, since lazy
                // lists reject repeated keys.
                items(found.categories.size, key = { "c" + found.categories[it].id }) { categoryRows(this, it) }
                items(found.channels.size, key = { found.channels[it].streamId }) { channelRows(this, it) }
            }
        } else if (mode.value == PortraitListMode.CATEGORIES) {
            val content = PortraitCategoryListItem(categoryEntries, browseCategoryId) { id ->
                mode.value = PortraitListMode.CHANNELS
                onBrowseCategory(id)
            }
            LazyColumn(Modifier.weight(1f)) { items(categoryEntries.size, key = { categoryEntries[it].id }) { content(this, it) } }
        } else {
            // An empty browsed category shows every channel instead of an empty list.
            val shown = browseChannels.ifEmpty { allChannels }
            // The fourth argument opens the channel's actions for the browsed category; a pick
            // reports the browsed category first to onPick and then to onCategory.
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
        // Category results come with a null channel and show no logo and no gap.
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

/** Form a name is searched in: folded (no case, no accents) and trimmed. */
fun searchKey(text: String): String = text.foldText().trim()
