/*
 * Handles a click on a category row. In selecting mode it only toggles the category's hidden
 * state, and only when it is hideable. Otherwise it makes the category selected, and for ids in
 * closedVodIds it also asks ParentalUi to open that section's lock.
 */
package com.galvotia.player.ui.vod

import android.content.Context
import androidx.compose.runtime.MutableState
import com.galvotia.player.data.settings.ArrangedCategory
import com.galvotia.player.data.settings.CategoryLocks
import com.galvotia.player.ui.common.CategoryHideState
import com.galvotia.player.ui.common.ParentalUi

internal class CategoryClickAction(
    private val selecting: Boolean,
    private val hideable: Boolean,
    private val hideState: CategoryHideState,
    private val category: ArrangedCategory,
    private val closedVodIds: Set<String>,
    private val selectedCategoryId: MutableState<String>,
    private val context: Context,
    private val section: String,
) : () -> Unit {
    override operator fun invoke() {
        // In selecting mode the click never changes selectedCategoryId, even when the category
        // can't be hidden.
        if (selecting) {
            if (hideable) hideState.toggle(category.id)
            return
        }
        // Locked ids are still selected right away, and the section's lock goes through
        // ParentalUi.ask.
        if (category.id in closedVodIds) {
            selectedCategoryId.value = category.id
            ParentalUi.ask { CategoryLocks.open(context, section, category.id) }
        } else {
            selectedCategoryId.value = category.id
        }
    }
}
