package com.galvotia.player.ui.live

import android.content.Context
import android.os.SystemClock
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.galvotia.player.data.xtream.XtreamLiveCategory
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.ui.common.FavoritesStore
import java.util.HashMap
import java.util.HashSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.qe1
import unnamed.rg1

/**
 * A non-null result from UserLive.filter always wins. Otherwise FAVORITES and ALL read the
 * "__ALL__" bucket, and any other id with no bucket gives an empty list.
 */
fun channelsShownFor(
    userChannels: List<XtreamLiveChannel>,
    byCategory: HashMap<String, List<XtreamLiveChannel>>,
    epgIndex: List<Int>,
    selected: String
): List<XtreamLiveChannel> = UserLive.filter(selected, userChannels) ?: when {
    selected == "FAVORITES" ->
        FavoritesStore.inOrder(byCategory["__ALL__"].orEmpty(), epgIndex) { it.streamId }
    selected == "ALL" -> byCategory["__ALL__"].orEmpty()
    else -> byCategory[selected].orEmpty()
}

/**
 * Scrolls to the channel row, then requests focus several times: [focus1] while [viewIndex] > 0
 * during the first ten attempts, [focus2] otherwise. Stops early once [loadRequestTicks] changes
 * during an attempt.
 */
suspend fun focusChannels(
    landscape: Boolean,
    channelList: qe1,
    scope: rg1,
    loadRequestTicks: MutableState<Long>,
    focus1: FocusRequester,
    focus2: FocusRequester,
    viewIndex: Int
) {
    scrollChannelsTo(landscape, channelList, scope, viewIndex)
    delay(64)
    // Worst case runs about 64 + 14 × (70 + 60) = 1884 ms. A positive index gets attempts 0–9 on
    // focus1 and 10–13 on focus2. An index of 0 or -1 uses focus2 for all fourteen.
    repeat(14) { attempt ->
        val tick = loadRequestTicks.value
        val target = if (viewIndex > 0 && attempt < 10) focus1 else focus2
        // requestFocus can throw while the requester is not yet attached. The failure is ignored
        // and the next attempt retries.
        runCatching { target.requestFocus() }
        delay(70)
        // A tap writes a new tick during the wait, so this loop gives way to the newer load
        // instead of stealing focus back.
        if (loadRequestTicks.value != tick) return
        // Scroll to the row once more partway through the attempts.
        if (viewIndex > 0 && attempt == 4) {
            scrollChannelsTo(landscape, channelList, scope, viewIndex)
        }
        delay(60)
    }
}

fun indexOfPlaying(
    live: XtreamLiveChannel?,
    userChannels: List<XtreamLiveChannel>,
    byCategory: HashMap<String, List<XtreamLiveChannel>>,
    epgIndex: List<Int>,
    selective: String
): Int {
    // With no playing channel the index is -1, so focusChannels never scrolls again and requests
    // only focus2.
    live ?: return -1
    return channelsShownFor(userChannels, byCategory, epgIndex, selective)
        .indexOfFirst { it.streamId == live.streamId }
}

private fun ignoreChannel(channel: XtreamLiveChannel) = Unit

private fun XtreamLiveCategory.normalizedCategoryName(): String =
    categoryName.normalizeCategoryName()

private fun countMatchingChannels(
    ignored: HashSet<Int>,
    userChannels: List<XtreamLiveChannel>,
    byCategory: HashMap<String, List<XtreamLiveChannel>>,
    epgIndex: List<Int>,
    categoryId: String
): Int {
    val matches = channelsShownFor(userChannels, byCategory, epgIndex, categoryId)
    if (matches.isEmpty()) return 0
    return matches.count { it.streamId !in ignored }
}

/**
 * Cancels the pending job, if any, and launches a new one in [scope] that focuses the row of
 * [user] in the channel list.
 */
private fun launchChannelLoad(
    loadJob: MutableState<Job?>,
    scope: CoroutineScope,
    focus: CategorySelectionState,
    user: XtreamLiveChannel,
    userChannels: List<XtreamLiveChannel>,
    byCategory: HashMap<String, List<XtreamLiveChannel>>,
    epgIndex: List<Int>,
    landscape: Boolean,
    channelList: qe1,
    scope2: rg1,
    loadRequestTicks: MutableState<Long>,
    focus1: FocusRequester,
    focus2: FocusRequester
) {
    // Cancelling first keeps at most one focus loop tracked in loadJob.
    loadJob.value?.cancel(null)
    loadJob.value = scope.launch {
        val index = indexOfPlaying(user, userChannels, byCategory, epgIndex, focus.selectedCategory)
        focusChannels(landscape, channelList, scope2, loadRequestTicks, focus1, focus2, index)
    }
}

/**
 * Records the tap time and passes the channel to [onSelect] when a search is active or the
 * channel belongs to the selected category.
 */
private fun onChannelTap(
    loadRequestTicks: MutableState<Long>,
    focus: CategorySelectionState,
    searchQuery: String,
    epgIndex: List<Int>,
    onSelect: (XtreamLiveChannel) -> Unit,
    channel: XtreamLiveChannel
) {
    // Writing the tick ends any focusChannels loop still running.
    loadRequestTicks.value = SystemClock.uptimeMillis()
    val selected = focus.selectedCategory
    // The tap is ignored when it would not match the shown category. Under FAVORITES the channel
    // must be listed in epgIndex. A non-blank search opens the gate for every channel.
    val gateOpen = searchQuery.isNotBlank() ||
        selected == "ALL" ||
        (selected == "FAVORITES" && channel.streamId in epgIndex) ||
        UserLive.contains(selected, channel.streamId) ||
        channel.categoryId == selected
    if (gateOpen) onSelect(channel)
}

@Suppress("NOTHING_TO_INLINE")
private inline fun updateContextCategory(focus: CategorySelectionState) {
    LiveChannelActions.setContextCategory(focus.selectedCategory)
}

/**
 * Forwards a category picked in the category list to [selectCategoryFromFocus].
 */
private fun onCategoryPicked(
    focus: CategorySelectionState,
    lastFocusedIndex: MutableState<Int>,
    autoFocusChannelId: MutableState<Int?>,
    scope: CoroutineScope,
    loadRequestTicks: MutableState<Long>,
    userChannels: List<XtreamLiveChannel>,
    epgIndex: List<Int>,
    byCategory: HashMap<String, List<XtreamLiveChannel>>,
    categories: List<XtreamLiveCategory>,
    context: Context,
    landscape: Boolean,
    items: rg1,
    categoryId: String
) {
    selectCategoryFromFocus(
        focus, lastFocusedIndex, autoFocusChannelId, scope, loadRequestTicks,
        userChannels, epgIndex, byCategory, categories, context, landscape, items, categoryId
    )
}

/**
 * Records the tap time and passes the channel to [onSelect] when a search is active or the
 * channel belongs to the selected category.
 */
private fun onChannelTapFromPicker(
    loadRequestTicks: MutableState<Long>,
    focus: CategorySelectionState,
    searchQuery: String,
    epgIndex: List<Int>,
    onSelect: (XtreamLiveChannel) -> Unit,
    channel: XtreamLiveChannel
) {
    // Writing the tick ends any focusChannels loop still running.
    loadRequestTicks.value = SystemClock.uptimeMillis()
    val selected = focus.selectedCategory
    val gateOpen = searchQuery.isNotBlank() ||
        selected == "ALL" ||
        (selected == "FAVORITES" && channel.streamId in epgIndex) ||
        UserLive.contains(selected, channel.streamId) ||
        channel.categoryId == selected
    if (gateOpen) onSelect(channel)
}
