/*
 * Renders one row of the fullscreen channel list for each index, like the grid content but with a
 * channel number and a favorite toggle. Header rows stop early at ChannelSectionHeader. Channel
 * rows take their selection, favorite, checked and focus wiring from the constructor snapshots and
 * LiveChannelSelect, and remember each callback keyed on the values it captures. Unlike the grid,
 * focus tracking stores the channel's streamId rather than its index.
 */
package com.galvotia.player.ui.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.galvotia.player.data.xtream.XtreamLiveChannel

/**
 * Item content for the channel list's `itemsIndexed`, mirroring
 * [ChannelGridItemContent]: section header rows render a [ChannelSectionHeader],
 * every other row renders a [FullscreenChannelItem] with its channel number and
 * a favorite toggle.
 */
internal class ChannelListItemContent(
    private val items: List<XtreamLiveChannel>,
    private val sectionHeaderIds: Set<Int>,
    private val panelCompact: Boolean,
    private val selectedChannel: XtreamLiveChannel?,
    private val favoriteIds: Set<Int>,
    private val channelNumbers: List<Int>,
    private val selecting: Boolean,
    private val afterHideChannelFocus: FocusRequester,
    private val firstPlayableIndex: Int,
    private val firstChannelFocusRequester: FocusRequester,
    private val playingChannelFocusRequester: FocusRequester,
    private val firstItemUpRequester: FocusRequester,
    private val onFavoriteClick: (XtreamLiveChannel) -> Unit,
    private val mixedSources: Boolean,
    private val onChannelFocused: (XtreamLiveChannel) -> Unit,
    private val onChannelClick: (XtreamLiveChannel) -> Unit,
    private val focusedListChannelId: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val channel = items[index]
        if (channel.streamId in sectionHeaderIds) {
            // The third argument is true only for a header at index 0.
            ChannelSectionHeader(channel.name, panelCompact, index == 0)
            return
        }
        val isSelected = selectedChannel?.streamId == channel.streamId
        val isFavorite = channel.streamId in favoriteIds
        // channelNumbers is read by row position, not by streamId. getOrNull yields null when the
        // list is shorter than items; for example, with 10 numbers, index 12 gives position null.
        val number = channelNumbers.getOrNull(index)
        // In selection mode there is no long-press action; otherwise one action is remembered per
        // channel.
        val onLongClick: (() -> Unit)? = if (selecting) {
            null
        } else {
            remember(channel) {
                ListChannelOpenAction(channel)
            }
        }
        // Outside selection mode this is null rather than false.
        val checked = if (selecting) channel.streamId in LiveChannelSelect.checked else null
        // Only the row matching LiveChannelSelect.focusAfter receives the after-hide requester.
        val focusAfter = if (LiveChannelSelect.focusAfter == channel.streamId) {
            afterHideChannelFocus
        } else {
            null
        }
        // firstChannelFocusRequester takes priority. When the playing channel is also the first
        // playable row, playingChannelFocusRequester is attached to no row.
        val focusRequester = when {
            index == firstPlayableIndex -> firstChannelFocusRequester
            selectedChannel != null && channel.streamId == selectedChannel.streamId ->
                playingChannelFocusRequester
            else -> null
        }
        // The first playable row's extra requester is passed as rightFocusTarget here, whereas the
        // grid passes it as upFocusRequester.
        val upRequester = if (index == firstPlayableIndex) firstItemUpRequester else null
        // Remembering the lambda keyed on the callback and the channel gives the row a stable
        // click handler across recompositions.
        val onFavoriteClickAction: () -> Unit = remember(onFavoriteClick, channel) {
            { onFavoriteClick(channel) }
        }
        // This stores the streamId, not the row index, so no index key is needed because the
        // lambda never reads it.
        val onFocus: () -> Unit = remember(channel, selecting, onChannelFocused) {
            {
                focusedListChannelId.value = channel.streamId
                if (!selecting) onChannelFocused(channel)
            }
        }
        // While selecting, a click toggles the channel's checked state; otherwise it opens the
        // channel through onChannelClick.
        val onClick: () -> Unit = remember(selecting, channel, onChannelClick) {
            {
                if (selecting) {
                    LiveChannelSelect.toggle(channel.streamId)
                } else {
                    onChannelClick(channel)
                }
            }
        }
        // mixedSources is passed as showSourceDot, and the after-hide requester is passed as
        // secondFocusRequester.
        FullscreenChannelItem(
            channel = channel,
            isSelected = isSelected,
            isFavorite = isFavorite,
            onFavoriteClick = onFavoriteClickAction,
            onLongPress = onLongClick,
            showSourceDot = mixedSources,
            focusRequester = focusRequester,
            rightFocusTarget = upRequester,
            onFocused = onFocus,
            isChecked = checked,
            secondFocusRequester = focusAfter,
            position = number,
            onClick = onClick,
        )
    }

}
