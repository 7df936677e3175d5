package com.galvotia.player.ui.live

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Crop169
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.PictureInPicture
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.LockOpen
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.galvotia.player.MainActivity
import com.galvotia.player.R
import com.galvotia.player.data.settings.AspectMode
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.common.PlaybackStats
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import unnamed.mx2
import unnamed.qk2
import unnamed.x94
import unnamed.zr0

// Channel list of the drawer, keyed by stream id.
private fun LazyListScope.channelListItems(
    channels: List<XtreamLiveChannel>,
    selectedIndex: Int,
    channel: XtreamLiveChannel,
    favoriteIds: HashSet<Int>,
    compact: Boolean,
    firstFocus: zr0,
    listFocus: zr0,
    accent: Long,
    onPick: (XtreamLiveChannel) -> Unit,
    drawerState: MutableState<*>,
    focusIndex: MutableState<*>,
    previewChannel: MutableState<*>,
    lastInteraction: MutableState<*>,
) {
    // Keys are stream ids, so each row's state and focus follow its channel when the list changes;
    // Compose rejects duplicate keys, so two channels sharing a stream id will throw.
    items(channels, key = { it.streamId }) { item ->
        FullscreenChannelRow(
            item, channels, selectedIndex, channel, favoriteIds, compact, firstFocus, listFocus, accent, onPick,
            drawerState, focusIndex, previewChannel, lastInteraction,
        )
    }
}

@Composable
private fun renderCatchupBar(
    startMs: Long,
    catchupStartMs: Long?,
    l10n: AppLanguage,
    previewPosMs: MutableState<Long?>,
    onStreamChange: (String) -> Unit,
    catchupPosMs: MutableState<Long>,
    player: ExoPlayer,
    channel: XtreamLiveChannel,
    host: String,
    user: String,
    pass: String,
    savePosition: Boolean,
    scope: CoroutineScope,
    catchupSession: mx2,
    clockMs: MutableState<Long>,
    scrubbing: MutableState<Boolean>,
    seekJob: MutableState<Job?>,
    bump: () -> Unit,
    errorTick: MutableState<Long?>,
) {
    // Reading the clock state here makes the bar recompose on every clock tick.
    val nowMs = clockMs.value
    val start = catchupAbsolute(catchupStartMs, catchupPosMs)
    val end = previewPosMs.value
    // A null catch-up start means playback is at the live edge, not in catch-up.
    val inLive = catchupStartMs == null
    val isScrubbing = scrubbing.value
    val onPreviewSeek: (Long) -> Unit = { targetMs ->
        previewSeekAction(seekJob, bump, startMs, previewPosMs, targetMs)
    }
    val onPlayFrom: (Long) -> Unit = { targetMs ->
        startCatchupAction(
            bump, seekJob, startMs, savePosition, onStreamChange, player, scope, channel, previewPosMs,
            catchupStartMs, host, user, pass, catchupPosMs, errorTick, catchupSession, targetMs,
        )
    }
    val onSeekBack: () -> Unit = {
        seekBackAction(
            bump, catchupStartMs, catchupPosMs, seekJob, startMs, savePosition, onStreamChange, player, scope,
            channel, previewPosMs, host, user, pass, errorTick, catchupSession,
        )
    }
    val onGoLive: () -> Unit = {
        goLiveAction(bump, seekJob, catchupStartMs, onStreamChange, player, channel, host, user, pass, previewPosMs, catchupPosMs)
    }
    CatchupBar(startMs, nowMs, start, end, inLive, isScrubbing, false, false, l10n, onPreviewSeek, onPlayFrom, onSeekBack, onGoLive)
}

private fun previewSeekAction(
    seekJob: MutableState<Job?>,
    bump: () -> Unit,
    startMs: Long,
    previewPosMs: MutableState<Long?>,
    targetMs: Long,
) {
    // A pending seek is cancelled first so it cannot land after, and override, the newer preview
    // position.
    val value = seekJob.value
    if (value != null) {
        value.cancel(null)
    }
    previewSeek(startMs, previewPosMs, targetMs)
    bump.invoke()
}

private fun startCatchupAction(
    bump: () -> Unit,
    seekJob: MutableState<Job?>,
    startMs: Long,
    savePosition: Boolean,
    onStreamChange: (String) -> Unit,
    player: ExoPlayer,
    scope: CoroutineScope,
    channel: XtreamLiveChannel,
    previewPosMs: MutableState<Long?>,
    catchupStartMs: Long?,
    host: String,
    user: String,
    pass: String,
    catchupPosMs: MutableState<Long>,
    errorTick: MutableState<Long?>,
    catchupSession: mx2,
    targetMs: Long,
) {
    startCatchup(
        seekJob, startMs, savePosition, onStreamChange, player, scope, channel, previewPosMs, catchupStartMs,
        host, user, pass, catchupPosMs, errorTick, catchupSession, targetMs,
    )
    bump.invoke()
}

private fun seekBackAction(
    bump: () -> Unit,
    catchupStartMs: Long?,
    catchupPosMs: MutableState<Long>,
    seekJob: MutableState<Job?>,
    startMs: Long,
    savePosition: Boolean,
    onStreamChange: (String) -> Unit,
    player: ExoPlayer,
    scope: CoroutineScope,
    channel: XtreamLiveChannel,
    previewPosMs: MutableState<Long?>,
    host: String,
    user: String,
    pass: String,
    errorTick: MutableState<Long?>,
    catchupSession: mx2,
) {
    // Restart catch-up ten minutes before the current position.
    startCatchup(
        seekJob, startMs, savePosition, onStreamChange, player, scope, channel, previewPosMs, catchupStartMs,
        host, user, pass, catchupPosMs, errorTick, catchupSession,
        catchupAbsolute(catchupStartMs, catchupPosMs) - 600000L,
    )
    bump.invoke()
}

private fun goLiveAction(
    bump: () -> Unit,
    seekJob: MutableState<Job?>,
    catchupStartMs: Long?,
    onStreamChange: (String) -> Unit,
    player: ExoPlayer,
    channel: XtreamLiveChannel,
    host: String,
    user: String,
    pass: String,
    previewPosMs: MutableState<Long?>,
    catchupPosMs: MutableState<Long>,
) {
    goLive(seekJob, catchupStartMs, onStreamChange, player, channel, host, user, pass, previewPosMs, catchupPosMs)
    bump.invoke()
}

@Composable
private fun liveStatsRow(
    playbackStats: PlaybackStats,
    fpsStable: Boolean,
    l10n: AppLanguage,
    savedVideoBitrateKbps: MutableState<Double>,
    savedAudioBitrateKbps: MutableState<Double>,
    savedBufferedSec: MutableState<Double>,
    savedDropped: MutableState<String>,
    savedBackBufferSec: MutableState<Double>,
) {
    LiveStatsFlow(
        playbackStats, fpsStable, savedVideoBitrateKbps.value, savedAudioBitrateKbps.value, savedBufferedSec.value,
        savedDropped.value, savedBackBufferSec.value, l10n,
    )
}

@Composable
private fun qk2.actionButtons(
    close: (() -> Unit)?,
    l10n: AppLanguage,
    favoriteIds: HashSet<Int>,
    channel: XtreamLiveChannel,
    toggleFavorite: (Int) -> Unit,
    context: Context,
    aspectMode: AspectMode,
    showTechInfo: Boolean,
    bump: () -> Unit,
    settingsOpen: MutableState<Boolean>,
    aspectLabel: MutableState<String>,
    liveAspectResetEpoch: MutableIntState,
    controlsVisible: MutableState<Boolean>,
    barVisible: MutableState<Boolean>,
    drawer: MutableState<FullscreenDrawer>,
    locked: MutableState<Boolean>,
) {
    if (close != null) {
        PortraitIconButton(Icons.Filled.Home, tr(l10n, R.string.home)) { close.invoke() }
    }
    // Computed once, so the icon, label, tint and toast all agree; the toast gets the new state,
    // which is the negation of this value.
    val favorite = kotlin.run { channel.streamId in favoriteIds }
    PortraitIconButton(
        if (favorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
        tr(l10n, if (favorite) R.string.remove_from_favorites else R.string.add_to_favorites),
        tint = if (favorite) FavoriteRed else null,
        onClick = { toggleFavorite.invoke(channel.streamId); favoriteToast(context, l10n, !favorite); bump.invoke() },
    )
    // Picture-in-picture needs API 26 (Android O), so the button is left out on older devices.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        // The settings panel is closed before entering picture-in-picture.
        PortraitIconButton(Icons.Filled.PictureInPicture, tr(l10n, R.string.ft_pip)) { settingsOpen.value = false; MainActivity.enterPipFrom(context) }
    }
    // The next mode is saved to settings, the label is updated at once, and the epoch is bumped so
    // anything keyed on it resets for the new mode.
    PortraitIconButton(Icons.Filled.Crop169, tr(l10n, R.string.aspect_ratio_2)) { val next = nextLiveAspect(aspectMode); SettingsStore.update(context) { it.copy(aspect = next) }; aspectLabel.value = liveAspectLabel(l10n, next); liveAspectResetEpoch.intValue = liveAspectResetEpoch.intValue + 1; bump.invoke() }
    PortraitIconButton(Icons.Filled.Settings, tr(l10n, R.string.settings), settingsOpen.value) { settingsOpen.value = !settingsOpen.value; bump.invoke() }
    // The toggle flips the stored flag inside the update, not the showTechInfo parameter, so it
    // works from the saved value.
    PortraitIconButton(x94.a(), tr(l10n, R.string.ft_stats), showTechInfo) { SettingsStore.update(context) { it.copy(showTechInfo = !it.showTechInfo) }; bump.invoke() }
    // Locking closes settings and the drawer and hides the controls and bar; it does not call
    // bump.
    PortraitIconButton(Icons.Outlined.LockOpen, tr(l10n, R.string.ft_lock)) { settingsOpen.value = false; drawer.value = FullscreenDrawer.NONE; locked.value = true; controlsVisible.value = false; barVisible.value = false }
}

@Composable
private fun touchSettingsPanel(
    player: ExoPlayer,
    l10n: AppLanguage,
    bump: () -> Unit,
) {
    LiveTouchSettingsPanel(player, l10n, false, onClose = { bump.invoke() })
}

private fun lockAndOpen(
    context: Context,
    close: () -> Unit,
    browseCategoryId: MutableState<String>,
    selected: String,
) {
    // Locked categories need the code before they can be opened.
    if (selected in LiveLocks.closed) {
        // The category is browsed only from this callback; close below runs whether or not the
        // category was locked.
        LiveLocks.openWithCode(context, selected) {
            lockAfterOpen(selected, browseCategoryId)
        }
    } else {
        browseCategoryId.value = selected
    }
    close.invoke()
}

private fun lockAfterOpen(
    selected: String,
    browseCategoryId: MutableState<String>,
) {
    browseCategoryId.value = selected
}

private fun selectChannelAction(
    channel: XtreamLiveChannel,
    onSwitchChannel: (XtreamLiveChannel) -> Unit,
    bump: () -> Unit,
    localCategories: List<CategoryEntry>,
    browseCategoryId: MutableState<String>,
    selectedCategoryId: MutableState<String>,
    picked: XtreamLiveChannel,
    syncCategory: Boolean,
) {
    // Picking the channel that is already playing switches nothing; it only calls bump.
    if (picked.streamId != channel.streamId) {
        if (syncCategory) {
            // A null category id also falls through to "ALL" below.
            var category = picked.categoryId
            // Fall back to "ALL" when the channel's category is not in the list.
            if (!localCategories.any { it.id == category }) {
                category = null
            }
            browseCategoryId.value = category ?: "ALL"
            selectedCategoryId.value = category ?: "ALL"
        } else {
            // Without sync, the selected category follows whatever category is being browsed.
            selectedCategoryId.value = browseCategoryId.value
        }
        onSwitchChannel.invoke(picked)
    }
    // Called in both cases, including a re-pick of the current channel.
    bump.invoke()
}

private fun openChannelAction(
    browseCategoryId: MutableState<String>,
    channel: XtreamLiveChannel,
) {
    LiveChannelActions.open(channel.streamId, browseCategoryId.value)
}

private fun noOpAction(): Unit = Unit

private fun incrementCounter(
    counter: MutableState<Int>,
    locked: MutableState<Boolean>,
) {
    // Clearing the lock and incrementing happen together, so the counter changes on every unlock.
    locked.value = false
    counter.value = counter.value + 1
}
