/*
 * Polls every 60 ms for the remembered row. If the row is not laid out, it scrolls the row into
 * view before requesting focus. The pending key is cleared whether focus succeeded or not.
 */
package com.galvotia.player.ui.live

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import com.galvotia.player.ui.common.CategoryHideState
import com.galvotia.player.ui.common.GroupedRow
import kotlinx.coroutines.delay

// Retries focusing the row remembered in drawerHide.focusAfter, scrolling it into view
// first when it is not rendered; gives up after 20 attempts.
internal suspend fun focusDrawerRow(
    drawerHide: CategoryHideState,
    drawerRows: List<GroupedRow<CategoryEntry>>,
    categoryListState: LazyListState,
    drawerAfterHideFocus: FocusRequester,
) {
    val targetKey = drawerHide.focusAfter ?: return
    var attempts = 0
    while (attempts < 20) {
        delay(60L)
        val index = drawerRows.indexOfFirst { row -> row.key == targetKey }
        if (index >= 0) {
            val isRowRendered = categoryListState.layoutInfo.visibleItemsInfo.any { item -> item.index == index }
            if (!isRowRendered) {
                try {
                    // The scroll places the target third from the top, or lower near the list
                    // start.
                    categoryListState.scrollToItem((index - 2).coerceAtLeast(0))
                } catch (e: Throwable) {
                }
                delay(40L)
            }
        } else {
            // A missing row also uses an attempt, so a key that never appears still ends the loop.
            attempts++
            continue
        }
        val success = try {
            drawerAfterHideFocus.requestFocus()
            true
        } catch (e: Throwable) {
            false
        }
        if (success) {
            delay(60L)
            break
        }
        attempts++
    }
    drawerHide.focusAfter = null
}
