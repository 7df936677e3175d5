/*
 * Renders one cell of the channel grid for each index, drawing either a section header or a
 * channel cell from the shared items list. Each cell's state comes from the constructor snapshots
 * and from LiveChannelSelect. Its focus, click and long-press lambdas are remembered, so
 * recomposition reuses the same instances while their keys stay unchanged.
 */
package com.galvotia.player.ui.live

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.galvotia.player.data.xtream.XtreamLiveChannel

/**
 * Item content for the channel grid's `itemsIndexed`.
 *
 * Section header rows render a [ChannelSectionHeader]; every other row renders a
 * [ChannelGridCell] wired to the first-item, playing-channel and after-hide focus
 * requesters. The long-press action is only offered while not in selection mode.
 */
internal class ChannelGridItemContent(
    private val items: List<XtreamLiveChannel>,
    private val sectionHeaderIds: Set<Int>,
    private val panelCompact: Boolean,
    private val selectedChannel: XtreamLiveChannel?,
    private val favoriteIds: Set<Int>,
    private val selecting: Boolean,
    private val afterHideChannelFocus: FocusRequester,
    private val firstPlayableIndex: Int,
    private val firstChannelFocusRequester: FocusRequester,
    private val playingChannelFocusRequester: FocusRequester,
    private val firstItemUpRequester: FocusRequester,
    private val mixedSources: Boolean,
    private val onChannelFocused: (XtreamLiveChannel) -> Unit,
    private val onChannelClick: (XtreamLiveChannel) -> Unit,
    private val focusedGridIndex: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val channel = items[index]
        // A row whose streamId is in sectionHeaderIds is a header placeholder. Returning early
        // means it never gets focus requesters or callbacks.
        if (channel.streamId in sectionHeaderIds) {
            ChannelSectionHeader(channel.name, panelCompact)
            return
        }
        val isSelected = selectedChannel?.streamId == channel.streamId
        val isFavorite = channel.streamId in favoriteIds
        // In selection mode the long-press action is null. Otherwise the action is remembered per
        // channel, so the same instance survives recomposition.
        val onLongClick: (() -> Unit)? = if (selecting) {
            null
        } else {
            remember(channel) {
                GridChannelOpenAction(channel)
            }
        }
        // This is null outside selection mode, which keeps it distinct from false, the value for
        // an unchecked channel while selecting.
        val checked = if (selecting) channel.streamId in LiveChannelSelect.checked else null
        // Only a cell whose streamId equals LiveChannelSelect.focusAfter gets
        // afterHideChannelFocus; every other cell gets null.
        val focusAfter = if (LiveChannelSelect.focusAfter == channel.streamId) {
            afterHideChannelFocus
        } else {
            null
        }
        // The first playable index wins. If the playing channel sits at firstPlayableIndex, say
        // both are index 3, that cell gets firstChannelFocusRequester, and in this pass no cell
        // gets playingChannelFocusRequester.
        val focusRequester = when {
            index == firstPlayableIndex -> firstChannelFocusRequester
            selectedChannel?.streamId == channel.streamId -> playingChannelFocusRequester
            else -> null
        }
        val upRequester = if (index == firstPlayableIndex) firstItemUpRequester else null
        val onFocus: () -> Unit = remember(selecting, index, onChannelFocused, channel) {
            {
                // The focused position is recorded even while selecting, but onChannelFocused runs
                // only outside selection mode.
                focusedGridIndex.value = index
                if (!selecting) onChannelFocused(channel)
            }
        }
        // While selecting, a click toggles the channel's checked state; otherwise it passes the
        // channel to onChannelClick.
        val onClick: () -> Unit = remember(selecting, channel, onChannelClick) {
            {
                if (selecting) {
                    LiveChannelSelect.toggle(channel.streamId)
                } else {
                    onChannelClick(channel)
                }
            }
        }
        ChannelGridCell(
            channel = channel,
            isSelected = isSelected,
            isFavorite = isFavorite,
            mixedSources = mixedSources,
            onLongClick = onLongClick,
            focusRequester = focusRequester,
            upFocusRequester = upRequester,
            onFocus = onFocus,
            checked = checked,
            focusAfterRequester = focusAfter,
            onClick = onClick,
        )
    }

}
