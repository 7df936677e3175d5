/*
 * Draws the category result at an index as a PortraitResultRow that shows the category name.
 * Clicking the row reports that category's id to onCategory.
 */
package com.galvotia.player.ui.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class PortraitSearchResultsItem(
    private val items: List<CategoryEntry>,
    private val onCategory: (String?) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        PortraitResultRow(null, category.name, null) { onCategory(category.id) }
    }
}
