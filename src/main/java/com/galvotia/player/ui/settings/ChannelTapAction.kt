package com.galvotia.player.ui.settings

import android.content.Context

import androidx.compose.runtime.MutableState

/**
 * Tapping a channel row: toggles its check in multi-select, drops a group move,
 * opens the menu while searching, and otherwise picks or drops the channel.
 */
internal class ChannelTapAction(
    private val multiHere: Boolean,
    private val multiChecked: MutableList<Int>,
    private val item: ManagedChannel,
    private val searching: Boolean,
    private val groupMoving: MutableState<Boolean>,
    private val localChannelOrder: MutableState<Pair<String, List<Int>>?>,
    private val context: Context,
    private val primaryAccountId: String,
    private val serverUrl: String,
    private val username: String,
    private val pickedId: MutableState<Int?>,
    private val multiCategory: MutableState<String?>,
    private val menuFor: MutableState<ManagedChannel?>
) : () -> Unit {
    override fun invoke() {
        // Multi-select takes precedence, so the tap only toggles this channel's check and nothing
        // is picked or dropped.
        if (multiHere) {
            // Toggle: uncheck if checked, otherwise check.
            if (!multiChecked.remove(item.streamId)) multiChecked.add(item.streamId)
            return
        }
        // A pending group move is completed by any channel tap, wherever it lands.
        if (groupMoving.value) {
            dropChannel(
                multiChecked, localChannelOrder, context, primaryAccountId, serverUrl,
                username, pickedId, groupMoving, multiCategory
            )
            return
        }
        // While searching, a channel tap opens the menu for just that channel.
        if (searching) {
            menuFor.value = item
            return
        }
        // Tapping the channel that is already picked drops it in place.
        if (pickedId.value == item.streamId) {
            dropChannel(
                multiChecked, localChannelOrder, context, primaryAccountId, serverUrl,
                username, pickedId, groupMoving, multiCategory
            )
        } else {
            // The previous pick is dropped before pickedId is overwritten, so it is settled rather
            // than lost. Multi-select is then cleared so only one mode is active.
            dropChannel(
                multiChecked, localChannelOrder, context, primaryAccountId, serverUrl,
                username, pickedId, groupMoving, multiCategory
            )
            cancelMulti(multiChecked, multiCategory, groupMoving)
            pickedId.value = item.streamId
        }
    }
}
