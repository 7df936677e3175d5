/*
 * Finds the playing channel's index within the selected category and passes it to focusChannels,
 * along with the grid and list states, the focus stamp and both focus requesters. Because it
 * suspends, callers must run it from a coroutine.
 */
package com.galvotia.player.ui.live

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.galvotia.player.data.xtream.XtreamLiveChannel

/** Move DPAD focus to the channel that is currently playing. */
suspend fun playingChannelFocus(
    categoryState: CategorySelectionState,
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
) {
    // The lookup is scoped to categoryState.selectedCategory and takes the per-category map and
    // the favorite ids as well as the flat channel list.
    val playingIndex = indexOfPlaying(
        selectedChannel,
        channels,
        channelsByCategory,
        favorites,
        categoryState.selectedCategory,
    )
    // Both layout states go in together with gridMode, and the first-channel requester is passed
    // alongside the playing-channel one.
    focusChannels(
        gridMode,
        channelsGridState,
        channelsListState,
        channelFocusStamp,
        playingChannelFocusRequester,
        firstChannelFocusRequester,
        playingIndex,
    )
}
