/*
 * A step callback for a header row: special headers are ignored, and other headers forward their
 * categoryId and the received value to moveCategory, together with the visible and full category
 * lists and the shared order and pick state.
 */
package com.galvotia.player.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState

/** Moves this header's category by the given step, unless it is a special category. */
internal class CategoryMoveCallback(private val row: ManagerRow, private val visibleCategoryIds: List<String>, private val localCategoryOrder: MutableState<List<String>?>, private val pickedCategory: MutableState<String?>, private val allCategoryIds: List<String>, private val context: Context, private val serverUrl: String, private val username: String) : (Int) -> Unit {
    override fun invoke(index: Int) {
        if (!(row as CategoryHeaderRow).special) {
            moveCategory(visibleCategoryIds, localCategoryOrder, pickedCategory, allCategoryIds, context, serverUrl, username, (row as CategoryHeaderRow).categoryId, index)
        }
    }
}
