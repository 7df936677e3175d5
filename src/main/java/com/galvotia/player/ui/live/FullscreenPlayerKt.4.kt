package com.galvotia.player.ui.live

import android.content.Context
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.media3.exoplayer.ExoPlayer
import com.galvotia.player.MainActivity
import com.galvotia.player.data.settings.AspectMode
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.XtreamLiveCategory
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.CategoryHideState
import unnamed.CoroutineScopeHolder
import unnamed.PlaybackHandle
import unnamed.ValueHolder

// True inside the fullscreen drawers.
private val LocalInFullscreenDrawer = staticCompositionLocalOf { false }

// Toggles the channel's favorite flag, shows a toast for the new state and closes the panel.
private fun toggleFavoriteAction(
        favIds: HashSet<Int>,
        channel: XtreamLiveChannel,
        onToggleFavorite: (Int) -> Unit,
        context: Context,
        lang: AppLanguage,
        onClosed: () -> Unit,
) {
        // The state is read before the toggle because the toast must announce the new state, which
        // is the opposite of this value.
        val wasFavorite = favIds.contains(channel.streamId)
        onToggleFavorite(channel.streamId)
        favoriteToast(context, lang, !wasFavorite)
        onClosed()
}

// The settings panel is closed before switching to picture-in-picture.
private fun enterPipAction(context: Context, setSettingsOpen: (Boolean) -> Unit) {
        setSettingsOpen(false)
        MainActivity.enterPipFrom(context)
}

// Switches to the next live aspect mode, stores it and shows its label.
private fun cycleAspectAction(
        context: Context,
        lang: AppLanguage,
        currentAspect: AspectMode,
        setAspectLabel: (String) -> Unit,
        aspectSignal: MutableIntState,
        onClosed: () -> Unit,
) {
        // The new mode is stored before the label is set, so the label always names the mode that
        // was persisted.
        val next = nextLiveAspect(currentAspect)
        SettingsStore.update(context) { it.copy(aspect = next) }
        setAspectLabel(liveAspectLabel(lang, next))
        // The counter changes on every cycle (for example 3 to 4), so effects keyed on it run
        // again each time, not only when the mode value differs.
        aspectSignal.intValue += 1
        onClosed()
}

/**
 * Flips the settings panel and then closes the current panel.
 */
private fun toggleSettingsPanel(
        onClosed: () -> Unit,
        isSettingsOpen: () -> Boolean,
        setSettingsOpen: (Boolean) -> Unit,
) {
        // The open state is read through a getter at call time, so the flip uses the current value
        // rather than one captured when the action was built.
        setSettingsOpen(!isSettingsOpen())
        onClosed()
}

// Shows or hides the technical info overlay.
private fun toggleTechInfoAction(context: Context, onClosed: () -> Unit) {
        // The flag is flipped from the stored settings inside the update, not from a captured
        // copy, so repeated toggles alternate correctly.
        SettingsStore.update(context) { it.copy(showTechInfo = !it.showTechInfo) }
        onClosed()
}

/**
 * Opens the channels drawer and closes the settings panel, so only one panel is open.
 */
private fun openChannelsDrawerAction(
        onClosed: () -> Unit,
        setSettingsOpen: (Boolean) -> Unit,
        favorites: List<CategoryEntry>,
        favIds: HashSet<Int>,
        channel: XtreamLiveChannel,
        categories: List<XtreamLiveCategory>,
        lastCategory: MutableState<String>,
        setStartCategory: (String) -> Unit,
        setDrawer: (FullscreenDrawer) -> Unit,
) {
        setSettingsOpen(false)
        // The start category is computed before the drawer is shown, so the drawer opens on that
        // category.
        setStartCategory(drawerStartCategory(favorites, favIds, channel, categories, lastCategory))
        setDrawer(FullscreenDrawer.CHANNELS)
        onClosed()
}

/**
 * Returns to the plain player view: no settings panel, no drawer, and the control panel shown
 * again.
 */
private fun closeAllDrawersAction(
        setSettingsOpen: (Boolean) -> Unit,
        setDrawer: (FullscreenDrawer) -> Unit,
        setPanelVisible: (Boolean) -> Unit,
        panelHiddenManually: MutableState<Boolean>,
        panelFullyHidden: MutableState<Boolean>,
) {
        setSettingsOpen(false)
        setDrawer(FullscreenDrawer.NONE)
        setPanelVisible(true)
        // Both hidden flags are cleared along with the visibility. Otherwise a manual or full hide
        // recorded earlier would still apply after the reset.
        panelHiddenManually.value = false
        panelFullyHidden.value = false
}

private fun invokeAction(onClosed: () -> Unit) {
        onClosed()
}

/**
 * Steps one channel back in the playable list, then closes the panel.
 */
private fun selectPreviousChannel(
        onClosed: () -> Unit,
        playableChannels: List<XtreamLiveChannel>,
        selectedIndex: Int,
        onSelect: (XtreamLiveChannel) -> Unit,
) {
        selectRelative(playableChannels, selectedIndex, onSelect, -1)
        onClosed()
}

/**
 * Steps one channel forward in the playable list, then closes the panel.
 */
private fun selectNextChannel(
        onClosed: () -> Unit,
        playableChannels: List<XtreamLiveChannel>,
        selectedIndex: Int,
        onSelect: (XtreamLiveChannel) -> Unit,
) {
        selectRelative(playableChannels, selectedIndex, onSelect, 1)
        onClosed()
}

/**
 * Does the same as selectPreviousChannel, with a step of -1.
 */
private fun selectPreviousChannelAlt(
        onClosed: () -> Unit,
        playableChannels: List<XtreamLiveChannel>,
        selectedIndex: Int,
        onSelect: (XtreamLiveChannel) -> Unit,
) {
        selectRelative(playableChannels, selectedIndex, onSelect, -1)
        onClosed()
}

/**
 * Passes every argument through unchanged to togglePause, then closes the panel.
 */
private fun togglePauseAction(
        onClosed: () -> Unit,
        endMs: Long?,
        player: ExoPlayer,
        isLive: Boolean,
        st: Long,
        selectedChannel: XtreamLiveChannel,
        liveBadgeText: String,
        catchupBadgeText: String,
        pausedBadgeText: String,
        error: MutableState<String?>,
        restorePositionMs: MutableState<Long?>,
        shouldAutoplayAfterSeek: Boolean,
        onSelect: (XtreamLiveChannel) -> Unit,
        coroutineScope: CoroutineScopeHolder,
        pausedProgram: MutableState<String?>,
        paused: MutableState<Boolean>,
        lastKnownPositionMs: MutableState<Long?>,
        playbackHandle: PlaybackHandle,
) {
        togglePause(endMs, player, isLive, st, selectedChannel, liveBadgeText, catchupBadgeText, pausedBadgeText,
                error, restorePositionMs, shouldAutoplayAfterSeek, onSelect, coroutineScope,
                pausedProgram, paused, lastKnownPositionMs, playbackHandle)
        // Closing happens after the pause state has been updated.
        onClosed()
}

/**
 * Does the same as selectNextChannel, with a step of 1.
 */
private fun selectNextChannelAlt(
        onClosed: () -> Unit,
        playableChannels: List<XtreamLiveChannel>,
        selectedIndex: Int,
        onSelect: (XtreamLiveChannel) -> Unit,
) {
        selectRelative(playableChannels, selectedIndex, onSelect, 1)
        onClosed()
}

private fun noOpAction() {}

// Hides the panel and bumps the counter that its effects are keyed on.
private fun incrementCounterAction(panelSignal: MutableState<Int>, setPanelVisible: (Boolean) -> Unit) {
        // The panel is hidden before the counter changes, so effects keyed on the counter already
        // see it hidden.
        setPanelVisible(false)
        panelSignal.value = panelSignal.value + 1
}

// Drawer content, with LocalInFullscreenDrawer set to true.
@Suppress("LongParameterList")
@Composable
private fun buildFullscreenContent(
        playableChannels: List<XtreamLiveChannel>,
        initialChannelStartDigits: MutableState<Boolean>,
        hideState: CategoryHideState,
        strings: LiveStrings,
        beginCategoryHide: (XtreamLiveChannel) -> Unit,
        selectedChannel: XtreamLiveChannel,
        context: Context,
        categories: List<XtreamLiveCategory>,
        favoriteIds: HashSet<Int>,
        isLive: Boolean,
        currentTimeMs: Long,
        onAddHideCategory: (Int) -> Unit,
        lang: AppLanguage,
        hiddenCategoryIds: ValueHolder,
        hiddenCategorySearch: ValueHolder,
        setSettingsOpen: (Boolean) -> Unit,
        panelVisible: MutableState<Boolean>,
        panelHiddenManually: MutableState<Boolean>,
        panelFullyHidden: MutableState<Boolean>,
        incrementCounter: MutableState<Int>,
        drawerState: ValueHolder,
        startCategory: ValueHolder,
        startCategoryState: MutableState<String>,
) {
        // Composables inside this block read true for LocalInFullscreenDrawer. Outside any
        // provider they get the default, false.
        CompositionLocalProvider(LocalInFullscreenDrawer provides true) {
                drawerTextContent(
                        playableChannels, initialChannelStartDigits, hideState, strings, beginCategoryHide,
                        selectedChannel, context, categories, favoriteIds, isLive, currentTimeMs, onAddHideCategory,
                        lang, hiddenCategoryIds, hiddenCategorySearch, setSettingsOpen, panelVisible,
                        panelHiddenManually, panelFullyHidden, incrementCounter, drawerState, startCategory,
                        startCategoryState,
                )
        }
}

// Applies the drawer text style to the drawer panels.
@Suppress("LongParameterList")
@Composable
private fun drawerTextContent(
        playableChannels: List<XtreamLiveChannel>,
        initialChannelStartDigits: MutableState<Boolean>,
        hideState: CategoryHideState,
        strings: LiveStrings,
        beginCategoryHide: (XtreamLiveChannel) -> Unit,
        selectedChannel: XtreamLiveChannel,
        context: Context,
        categories: List<XtreamLiveCategory>,
        favoriteIds: HashSet<Int>,
        isLive: Boolean,
        currentTimeMs: Long,
        onAddHideCategory: (Int) -> Unit,
        lang: AppLanguage,
        hiddenCategoryIds: ValueHolder,
        hiddenCategorySearch: ValueHolder,
        setSettingsOpen: (Boolean) -> Unit,
        panelVisible: MutableState<Boolean>,
        panelHiddenManually: MutableState<Boolean>,
        panelFullyHidden: MutableState<Boolean>,
        incrementCounter: MutableState<Int>,
        drawerState: ValueHolder,
        startCategory: ValueHolder,
        startCategoryState: MutableState<String>,
) {
        ProvideTextStyle(drawerTextStyle()) {
                drawerPanels(
                        playableChannels, initialChannelStartDigits, hideState, strings, beginCategoryHide,
                        selectedChannel, context, categories, favoriteIds, isLive, currentTimeMs, onAddHideCategory,
                        lang, hiddenCategoryIds, hiddenCategorySearch, setSettingsOpen, panelVisible,
                        panelHiddenManually, panelFullyHidden, incrementCounter, drawerState, startCategory,
                        startCategoryState,
                )
        }
}
