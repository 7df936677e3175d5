/*
 * A press handler for a category header that takes one of three paths. Special headers release any
 * channel or category grab and set categoryMenu. Pressing the header whose category is already
 * picked runs only dropCategory. Any other press releases both grabs and toggles expansion.
 */
package com.galvotia.player.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState

/** Special headers open the category menu. Re-press finishes the move; fresh press toggles expansion. */
internal class CategoryRowAction(private val row: ManagerRow, private val multiChecked: MutableList<Int>, private val localChannelOrder: MutableState<Pair<String, List<Int>>?>, private val context: Context, private val primaryAccountId: String, private val serverUrl: String, private val username: String, private val pickedId: MutableState<Int?>, private val groupMoving: MutableState<Boolean>, private val multiCategory: MutableState<String?>, private val localCategoryOrder: MutableState<List<String>?>, private val allCategoryIds: List<String>, private val pickedCategory: MutableState<String?>, private val categoryMenu: MutableState<CategoryHeaderRow?>, private val expandedCategory: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        if ((row as CategoryHeaderRow).special) {
            dropChannel(multiChecked, localChannelOrder, context, primaryAccountId, serverUrl, username, pickedId, groupMoving, multiCategory)
            dropCategory(localCategoryOrder, allCategoryIds, context, serverUrl, username, pickedCategory)
            categoryMenu.value = row as CategoryHeaderRow
            return
        }
        // On this path dropChannel is not called, so any channel grab stays as it is.
        if (pickedCategory.value == (row as CategoryHeaderRow).categoryId) {
            dropCategory(localCategoryOrder, allCategoryIds, context, serverUrl, username, pickedCategory)
            return
        }
        dropChannel(multiChecked, localChannelOrder, context, primaryAccountId, serverUrl, username, pickedId, groupMoving, multiCategory)
        dropCategory(localCategoryOrder, allCategoryIds, context, serverUrl, username, pickedCategory)
        // An expanded header sets expandedCategory to null, and a collapsed one sets it to its own
        // categoryId, so this single state holds at most one expanded category.
        expandedCategory.value = if ((row as CategoryHeaderRow).expanded) null else (row as CategoryHeaderRow).categoryId
    }
}
