/*
 * Draws one channel row of the picker list, chosen by index. It hands PickerChannelRow a
 * remembered ChannelSelectAction, so choosing the row calls onSelect with that channel.
 */
package com.galvotia.player.ui.multi

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.galvotia.player.data.xtream.XtreamLiveChannel

class ChannelRowContent(
    private val items: List<*>,
    private val visibleMixed: Boolean,
    private val firstChannel: FocusRequester?,
    private val onSelect: (XtreamLiveChannel) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The element at index must be an XtreamLiveChannel; any other type throws
        // ClassCastException.
        val channel = items[index] as XtreamLiveChannel
        // Only the first row receives the focus requester.
        PickerChannelRow(channel, visibleMixed, if (index == 0) firstChannel else null, remember(onSelect, channel) { ChannelSelectAction(onSelect, channel) })
    }
}
