/*
 * Callable that acts only when multiHere is false and no group move is running: it calls
 * dropChannel with the shared selection state, then points menuFor at this channel; otherwise it
 * does nothing.
 */
package com.galvotia.player.ui.settings

import android.content.Context

import androidx.compose.runtime.MutableState

internal class ChannelMenuAction(
    private val multiHere: Boolean,
    private val item: ManagedChannel,
    private val groupMoving: MutableState<Boolean>,
    private val multiChecked: MutableList<Int>,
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
        if (!multiHere && !groupMoving.value) {
            dropChannel(
                multiChecked, localChannelOrder, context, primaryAccountId, serverUrl,
                username, pickedId, groupMoving, multiCategory
            )
            // Assigned after dropChannel returns, so menuFor changes last.
            menuFor.value = item
        }
    }
}
