/*
 * Callable that runs dropChannel, then dropCategory, on the shared state, and afterwards opens the
 * group-header panel menu by storing the row's header in panelMenu. Row must be a
 * PlaylistManagerRow; any other ManagerRow makes the cast at the end throw ClassCastException,
 * after both drop calls have already run.
 */
package com.galvotia.player.ui.settings

import android.content.Context

import androidx.compose.runtime.MutableState
import com.galvotia.player.ui.common.GroupHeaderRow

internal class DropChannelAndPanelAction(
    private val row: ManagerRow,
    private val multiChecked: MutableList<Int>,
    private val localChannelOrder: MutableState<Pair<String, List<Int>>?>,
    private val context: Context,
    private val primaryAccountId: String,
    private val serverUrl: String,
    private val username: String,
    private val pickedId: MutableState<Int?>,
    private val groupMoving: MutableState<Boolean>,
    private val multiCategory: MutableState<String?>,
    private val localCategoryOrder: MutableState<List<String>?>,
    private val allCategoryIds: List<String>,
    private val pickedCategory: MutableState<String?>,
    private val panelMenu: MutableState<GroupHeaderRow?>
) : () -> Unit {
    override fun invoke() {
        dropChannel(
            multiChecked, localChannelOrder, context, primaryAccountId,
            serverUrl, username, pickedId, groupMoving, multiCategory
        )
        dropCategory(localCategoryOrder, allCategoryIds, context, serverUrl, username, pickedCategory)
        // Runs last, so panelMenu is set only once both drops return.
        panelMenu.value = (row as PlaylistManagerRow).header
    }
}
