package com.galvotia.player.ui.live

import android.content.Context
import android.os.SystemClock
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.galvotia.player.data.settings.SettingsStore
import com.galvotia.player.data.xtream.XtreamLiveChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private fun moveFocusToChannels(
    state: CategorySelectionState,
    pendingJob: MutableState<Job?>,
    onCategoryChanged: (String) -> Unit,
    context: Context,
    focusChannelsNow: Boolean,
    pendingScroll: MutableState<Job?>,
    scope: CoroutineScope,
    selectedChannel: XtreamLiveChannel?,
    channels: List<XtreamLiveChannel>,
    channelsByCategory: HashMap<String, List<XtreamLiveChannel>>,
    favorites: List<Int>,
    gridMode: Boolean,
    channelsGridState: LazyGridState,
    channelsListState: LazyListState,
    channelFocusStamp: MutableState<Long>,
    playingChannelFocusRequester: FocusRequester,
    firstChannelFocusRequester: FocusRequester,
    categoryId: String
): Boolean {
    val categoryChanged = state.selectedCategory != categoryId
    pendingJob.value?.cancel()
    state.selectedCategory = categoryId
    onCategoryChanged.invoke(categoryId)
    // Writes settings only when the stored value differs.
    if (SettingsStore.current.lastLiveCategory != categoryId) {
        SettingsStore.update(context) { it.copy(lastLiveCategory = categoryId) }
    }
    val playingIdx = indexOfPlaying(selectedChannel, channels, channelsByCategory, favorites, categoryId)
    if (!focusChannelsNow) {
        // Cancelling first leaves only the latest scroll target running.
        pendingScroll.value?.cancel()
        pendingScroll.value = scope.launch { scrollChannelsTo(gridMode, channelsGridState, channelsListState, playingIdx) }
        // Both paths return true.
        return true
    }
    pendingScroll.value?.cancel()
    pendingScroll.value = scope.launch {
        // An unchanged category recomputes the index when the coroutine runs. A changed one reuses
        // the index computed before launch.
        val focusIdx = if (categoryChanged) playingIdx else indexOfPlaying(selectedChannel, channels, channelsByCategory, favorites, categoryId)
        focusChannels(gridMode, channelsGridState, channelsListState, channelFocusStamp, playingChannelFocusRequester, firstChannelFocusRequester, focusIdx)
    }
    return true
}

private fun persistCategoryLater(pendingJob: MutableState<Job?>, scope: CoroutineScope, context: Context, categoryId: String) {
    pendingJob.value?.cancel()
    pendingJob.value = scope.launch { persistCategoryLaterBlock(categoryId, context) }
}

private fun pickCategory(
    pendingJob: MutableState<Job?>,
    state: CategorySelectionState,
    onCategoryChanged: (String) -> Unit,
    scope: CoroutineScope,
    channelsListState: LazyListState,
    pendingScroll: MutableState<Job?>,
    context: Context,
    categoryId: String,
) {
    pendingJob.value?.cancel()
    if (state.selectedCategory == categoryId) return
    state.selectedCategory = categoryId
    onCategoryChanged.invoke(categoryId)
    resetChannelsScroll(scope, channelsListState)
    persistCategoryLater(pendingScroll, scope, context, categoryId)
}

private fun prefetchLogosAround(
    pendingJob: MutableState<Job?>,
    scope: CoroutineScope,
    categories: List<CategoryEntry>,
    channels: List<XtreamLiveChannel>,
    channelsByCategory: HashMap<String, List<XtreamLiveChannel>>,
    favorites: List<Int>,
    context: Context,
    categoryId: String
) {
    // Returns before cancelling, so an earlier prefetch job keeps running when logos are off.
    if (!SettingsStore.current.showChannelLogos) return
    pendingJob.value?.cancel()
    pendingJob.value = scope.launch {
        prefetchLogosAroundBlock(categories, categoryId, channels, channelsByCategory, favorites, context)
    }
}

private fun resetChannelsScroll(scope: CoroutineScope, channelsListState: LazyListState) {
    scope.launch {
        // Scroll failures are dropped here.
        runCatching { channelsListState.scrollToItem(0) }
    }
}

// Scrolls so that the item above the target stays visible.
private suspend fun scrollChannelsTo(
    gridMode: Boolean,
    gridState: LazyGridState,
    listState: LazyListState,
    index: Int,
) {
    // The target is one item above, clamped at 0: index 5 scrolls to 4, while index 0 and 1 both
    // scroll to 0.
    val target = if (index > 0) index - 1 else 0
    runCatching {
        if (gridMode) gridState.scrollToItem(target)
        else listState.scrollToItem(target)
    }
}

private fun selectCategoryFromFocus(
    state: CategorySelectionState,
    pendingFocusTime: MutableState<Long>,
    pendingJob: MutableState<Job?>,
    scope: CoroutineScope,
    logosJob: MutableState<Job?>,
    categories: List<CategoryEntry>,
    channels: List<XtreamLiveChannel>,
    channelsByCategory: HashMap<String, List<XtreamLiveChannel>>,
    favorites: List<Int>,
    context: Context,
    isTvPanel: Boolean,
    channelsListState: LazyListState,
    categoryId: String,
) {
    prefetchLogosAround(logosJob, scope, categories, channels, channelsByCategory, favorites, context, categoryId)
    // Prefetch runs before this check, so refocusing the selected category still refreshes logos.
    if (state.selectedCategory == categoryId) return
    pendingFocusTime.value = SystemClock.uptimeMillis()
    pendingJob.value?.cancel()
    // Debounce selection while focus moves through the category list.
    pendingJob.value = scope.launch {
        // Each focus change cancels the previous wait, so only a category focused for this long is
        // selected.
        delay(if (isTvPanel) 150L else 220L)
        // Rechecked after the delay because the selection may have changed meanwhile.
        if (state.selectedCategory != categoryId) {
            state.selectedCategory = categoryId
            resetChannelsScroll(scope, channelsListState)
        }
    }
}

private fun stepCategory(
    list: List<CategoryEntry>,
    state: CategorySelectionState,
    pendingJob: MutableState<Job?>,
    onCategoryChanged: (String) -> Unit,
    scope: CoroutineScope,
    channelsListState: LazyListState,
    pendingScroll: MutableState<Job?>,
    context: Context,
    step: Int,
) {
    if (list.isEmpty()) return
    // A selection missing from the list counts as index 0.
    val idx = list.indexOfFirst { it.id == state.selectedCategory }.let { if (it >= 0) it else 0 }
    // Kotlin's % keeps the dividend's sign, hence the added n: idx 0, step -1, n 5 gives ((-1 % 5)
    // + 5) % 5 = 4.
    val n = list.size
    // Wraps around in both directions.
    val next = ((idx + step) % n + n) % n
    pickCategory(pendingJob, state, onCategoryChanged, scope, channelsListState, pendingScroll, context, list[next].id)
}
