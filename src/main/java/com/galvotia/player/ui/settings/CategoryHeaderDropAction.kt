/*
 * A callback bound to one header row. It calls dropChannel and then dropCategory with the state it
 * captured, clears the expanded category, and finally marks this header's category as picked.
 * Setting the pick only after dropCategory means that call still sees the previous pickedCategory
 * value rather than this header.
 */
package com.galvotia.player.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * Drop the in-flight grab (channel OR category), then collapse the expanded
 * category and pick this header's category up for moving.
 */
internal class CategoryHeaderDropAction(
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
    private val expandedCategory: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        dropChannel(
            multiChecked,
            localChannelOrder,
            context,
            primaryAccountId,
            serverUrl,
            username,
            pickedId,
            groupMoving,
            multiCategory,
        )
        dropCategory(
            localCategoryOrder,
            allCategoryIds,
            context,
            serverUrl,
            username,
            pickedCategory,
        )
        expandedCategory.value = null
        // The cast throws ClassCastException if this action was built for a row that is not a
        // CategoryHeaderRow.
        pickedCategory.value =
            (row as CategoryHeaderRow).categoryId
    }
}
