/*
 * A callback that releases any active channel or category grab by calling dropChannel and then
 * dropCategory with its captured state. It then publishes this header into categoryMenu.
 */
package com.galvotia.player.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState

/** Drops any in-flight move, then opens the per-category menu for this header. */
internal class CategoryMenuDropAction(private val row: ManagerRow, private val multiChecked: MutableList<Int>, private val localChannelOrder: MutableState<Pair<String, List<Int>>?>, private val context: Context, private val primaryAccountId: String, private val serverUrl: String, private val username: String, private val pickedId: MutableState<Int?>, private val groupMoving: MutableState<Boolean>, private val multiCategory: MutableState<String?>, private val localCategoryOrder: MutableState<List<String>?>, private val allCategoryIds: List<String>, private val pickedCategory: MutableState<String?>, private val categoryMenu: MutableState<CategoryHeaderRow?>) : () -> Unit {
    override fun invoke() {
        dropChannel(multiChecked, localChannelOrder, context, primaryAccountId, serverUrl, username, pickedId, groupMoving, multiCategory)
        dropCategory(localCategoryOrder, allCategoryIds, context, serverUrl, username, pickedCategory)
        // Setting categoryMenu last means both drops have run before the menu state changes; the
        // cast fails at run time for rows other than CategoryHeaderRow.
        categoryMenu.value = row as CategoryHeaderRow
    }
}
