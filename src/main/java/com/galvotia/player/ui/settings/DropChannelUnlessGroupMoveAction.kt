/*
 * Callable that forwards the shared selection state to dropChannel unless a group move is active,
 * in which case invoke does nothing.
 */
package com.galvotia.player.ui.settings

import android.content.Context

import androidx.compose.runtime.MutableState

internal class DropChannelUnlessGroupMoveAction(
    private val groupMoving: MutableState<Boolean>,
    private val multiChecked: MutableList<Int>,
    private val localChannelOrder: MutableState<Pair<String, List<Int>>?>,
    private val context: Context,
    private val primaryAccountId: String,
    private val serverUrl: String,
    private val username: String,
    private val pickedId: MutableState<Int?>,
    private val multiCategory: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // groupMoving is read at invoke time, not at construction, so a move started after this
        // object is made still suppresses the drop.
        if (!groupMoving.value) {
            dropChannel(
                multiChecked, localChannelOrder, context, primaryAccountId, serverUrl,
                username, pickedId, groupMoving, multiCategory
            )
        }
    }
}
