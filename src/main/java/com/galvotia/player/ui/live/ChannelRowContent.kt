/*
 * Draws one row of the live drawer's channel list. invoke takes a list item scope and an index,
 * looks up that channel in items, and works out whether the row is playing, selected or a favorite
 * by comparing stream ids with channel and favoriteIds. It hands those flags, along with
 * remembered click actions, to FullscreenChannelItem. Every input arrives through the constructor,
 * so the same instance can be invoked for any index, and the MutableState fields are only passed
 * on to the action builders.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.galvotia.player.data.xtream.XtreamLiveChannel
import androidx.compose.foundation.lazy.LazyItemScope

/**
 * Per-row composable for the LIVE drawer channel list.
 * Renders a channel item row; all per-row state is passed in.
 */
class ChannelRowContent(
    private val items: List<XtreamLiveChannel>,
    private val playingIndexInDrawer: Int,
    private val channel: XtreamLiveChannel,
    private val drawerChannels: List<XtreamLiveChannel>,
    private val favoriteIds: HashSet<Int>,
    private val drawerMixed: Boolean,
    private val drawerFocusRequester: FocusRequester,
    private val drawerBackFocusRequester: FocusRequester,
    private val currentTime: Long,
    private val onChannelSelected: (XtreamLiveChannel) -> Unit,
    private val fullscreenCategoryId: MutableState<String>,
    private val controlsVersion: MutableState<Int>,
    private val drawer: MutableState<FullscreenDrawer>,
    private val launchCategoryId: MutableState<String>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must lie within items, otherwise the lookup throws.
        val ch = items[index]
        // When playingIndexInDrawer is zero or more, the playing row is the one matching channel;
        // when it is negative, the last entry of drawerChannels is treated as the playing row
        // instead. isPlaying only decides which row receives drawerFocusRequester.
        val isPlaying = if (playingIndexInDrawer >= 0) {
            ch.streamId == channel.streamId
        } else {
            drawerChannels.getOrNull(drawerChannels.size - 1)?.streamId == ch.streamId
        }
        val isSelected = ch.streamId == channel.streamId
        val isFavorite = ch.streamId in favoriteIds
        // Keyed on ch alone, so the favorite action is rebuilt only when the row's channel
        // changes.
        val rawOnFavoriteToggle = remember(ch) { channelFavoriteAction(ch, fullscreenCategoryId) }
        // nowMillis is rounded down to the whole minute (125_000 becomes 120_000), so the value
        // passed changes once per minute. The row matching the last drawerChannels entry gets
        // drawerBackFocusRequester as its right focus target.
        FullscreenChannelItem(
            channel = ch,
            isSelected = isSelected,
            isFavorite = isFavorite,
            onFavoriteClick = rawOnFavoriteToggle,
            showSourceDot = drawerMixed,
            forceFullSize = true,
            focusRequester = if (isPlaying) drawerFocusRequester else null,
            rightFocusTarget = if (ch.streamId == drawerChannels.getOrNull(drawerChannels.size - 1)?.streamId) drawerBackFocusRequester else null,
            nowMillis = currentTime - currentTime % 60_000L,
            onClick = remember(ch, channel, onChannelSelected) { channelSelectAction(ch, channel, controlsVersion, onChannelSelected, drawer, fullscreenCategoryId, launchCategoryId) },
        )
    }
}
