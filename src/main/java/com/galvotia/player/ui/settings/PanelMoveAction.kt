/*
 * Callable taking a direction that calls movePanel with the category lists, panel pick and account
 * details, identifying the panel by the row header's group key. Row must be a PlaylistManagerRow,
 * or the cast throws.
 */
package com.galvotia.player.ui.settings

import android.content.Context

import androidx.compose.runtime.MutableState

internal class PanelMoveAction(
    private val row: ManagerRow,
    private val visibleCategoryIds: List<String>,
    private val localCategoryOrder: MutableState<List<String>?>,
    private val pickedPanel: MutableState<String?>,
    private val allCategoryIds: List<String>,
    private val context: Context,
    private val serverUrl: String,
    private val username: String
) : (Int) -> Unit {
    override fun invoke(direction: Int) {
        movePanel(
            visibleCategoryIds, localCategoryOrder, pickedPanel, allCategoryIds, context,
            serverUrl, username, (row as PlaylistManagerRow).header.group.key, direction
        )
    }
}
