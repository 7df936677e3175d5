package com.galvotia.player.ui.live

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import com.galvotia.player.ui.common.GroupedRow
import com.galvotia.player.ui.common.PlaylistGroups
import kotlinx.coroutines.delay
import kotlin.math.max

/**
 * Expands the playlist group of the selected category, scrolls it into view and focuses it.
 * Falls back to focusing the "all" category when the selection cannot be focused.
 */
internal suspend fun syncCategorySelection(
    selection: CategorySelectionState,
    expandedPlaylist: MutableState<String?>,
    categoriesListState: LazyListState,
    focusedCategoryId: MutableState<String?>,
    latestRows: State<List<GroupedRow<CategoryEntry>>>,
    selectedCategoryRequester: FocusRequester,
    allCategoryFocusRequester: FocusRequester,
) {
    // keyOf can return null; then no group is expanded and no delay runs.
    val selectedPlaylist = PlaylistGroups.keyOf(selection.selectedCategory)
    // Expand and wait only when the group changes, so an already expanded group costs no delay.
    if (selectedPlaylist != null && expandedPlaylist.value != selectedPlaylist) {
        expandedPlaylist.value = selectedPlaylist
        // Give the list time to show the expanded group's rows.
        delay(60)
    }
    // Read after the delay so the rows include the newly expanded group.
    val rows = latestRows.value
    val selectedIndex =
        rows.indexOfFirst { it.key == selection.selectedCategory }
    if (selectedIndex >= 0) {
        val visibleInfo = categoriesListState.layoutInfo
        val isVisible = visibleInfo.visibleItemsInfo
            .any { it.index == selectedIndex }
        if (!isVisible) {
            runCatching {
                // Scroll to two rows above the selection, floored at 0: index 5 scrolls to item 3,
                // index 1 to item 0.
                categoriesListState.scrollToItem(
                    max(selectedIndex - 2, 0)
                )
            }
        }
        // Cleared so a stale id cannot end the retry loop early.
        focusedCategoryId.value = null
        // Retry until the focused row reports the selected category.
        repeat(8) {
            runCatching {
                selectedCategoryRequester.requestFocus()
            }
            delay(50)
            if (focusedCategoryId.value == selection.selectedCategory) {
                return
            }
        }
    }
    // Reached when the category is not in the rows or every focus attempt failed.
    runCatching {
        allCategoryFocusRequester.requestFocus()
    }
}
