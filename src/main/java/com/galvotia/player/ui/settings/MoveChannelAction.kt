/*
 * Callable taking a direction that routes the move by the group-move flag. During a group move it
 * passes the checked ids and local order to moveGroup. Otherwise it passes the category map,
 * focus, pick and account details, with this channel, to moveInCategory.
 */
package com.galvotia.player.ui.settings

import android.content.Context

import androidx.compose.runtime.MutableState

internal class MoveChannelAction(
    private val item: ManagedChannel,
    private val groupMoving: MutableState<Boolean>,
    private val multiChecked: MutableList<Int>,
    private val localChannelOrder: MutableState<Pair<String, List<Int>>?>,
    private val byCategory: LinkedHashMap<String, List<ManagedChannel>>,
    private val focusedId: MutableState<Int?>,
    private val pickedId: MutableState<Int?>,
    private val context: Context,
    private val primaryAccountId: String,
    private val serverUrl: String,
    private val username: String
) : (Int) -> Unit {
    override fun invoke(direction: Int) {
        if (groupMoving.value) {
            moveGroup(multiChecked, localChannelOrder, direction)
        } else {
            moveInCategory(
                byCategory, focusedId, pickedId, localChannelOrder, context,
                primaryAccountId, serverUrl, username, item, direction
            )
        }
    }
}
