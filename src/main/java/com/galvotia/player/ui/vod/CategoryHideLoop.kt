/*
 * Polls up to 20 times, 60 ms apart, for the row whose key matches focusAfter. If that row is not
 * among the visible items, it scrolls near it, then requests focus on afterHideFocus. A successful
 * request clears focusAfter and ends the loop. After 20 misses, focusAfter is cleared and
 * selectedRowFocus is tried instead.
 */
package com.galvotia.player.ui.vod

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import com.galvotia.player.data.settings.ArrangedCategory
import com.galvotia.player.ui.common.CategoryHideState
import com.galvotia.player.ui.common.GroupedRow
import kotlinx.coroutines.delay

/** After hiding categories, scroll the row keyed by focusAfter into view and focus it. */
internal suspend fun CategoryHideState.CategoryHideLoop(
    groupedCategories: List<GroupedRow<ArrangedCategory>>,
    categoryListState: LazyListState,
    afterHideFocus: FocusRequester,
    selectedRowFocus: FocusRequester,
) {
    val targetId = focusAfter ?: return
    repeat(20) {
        delay(60)
        val targetIndex = groupedCategories.indexOfFirst { it.key == targetId }
        if (targetIndex >= 0) {
            val expanded =
                categoryListState.layoutInfo.visibleItemsInfo.any { it.index == targetIndex }
            if (!expanded) {
                // Scrolls to two rows above the target so the target sits below the top; a target
                // index of 1 clamps to 0.
                runCatching { categoryListState.scrollToItem((targetIndex - 2).coerceAtLeast(0)) }
                delay(40)
            }
            if (runCatching { afterHideFocus.requestFocus() }.isSuccess) {
                delay(60)
                focusAfter = null
                return
            }
        }
    }
    // The target row never took focus; fall back to the selected row.
    focusAfter = null
    runCatching { selectedRowFocus.requestFocus() }
}
