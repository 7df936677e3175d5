/*
 * Draws one row of the grouped movie category list by index. A header row becomes a playlist group
 * header whose count text fills {n}, and every other row is cast to an ArrangedCategory and drawn
 * as a category item. The constructor takes the shared state that rows read and write: the
 * expanded playlist, the selected and focused category, and the hide-selection state with its
 * focus requesters. Click, long-press and select callbacks are action objects kept with remember,
 * so a row gets a new one only when its keys change.
 */
package com.galvotia.player.ui.vod

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.galvotia.player.data.settings.ArrangedCategory
import com.galvotia.player.ui.common.CategoryGroups
import com.galvotia.player.ui.common.CategoryHideState
import com.galvotia.player.ui.common.GroupHeaderRow
import com.galvotia.player.ui.common.GroupItemRow
import com.galvotia.player.ui.common.GroupedRow
import com.galvotia.player.ui.common.PlaylistGroupHeader

internal class GroupRowContent(
    private val items: List<GroupedRow<ArrangedCategory>>,
    private val strings: VodStrings,
    private val catalogCompact: Boolean,
    private val expandedPlaylist: MutableState<String?>,
    private val hideState: CategoryHideState,
    private val hideFocus: FocusRequester,
    private val hideCancelFocus: FocusRequester,
    private val groupedCategories: List<GroupedRow<ArrangedCategory>>,
    private val lockedVodIds: Set<String>,
    private val afterHideFocus: FocusRequester,
    private val selectedRowFocus: FocusRequester,
    private val closedVodIds: Set<String>,
    private val context: Context,
    private val selectedCategoryId: MutableState<String>,
    private val focusedCategory: MutableState<Pair<String, Long>?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // For a header, the count text swaps {n} in strings.categoryCount for row.count; with
        // count 12 and "{n} categories" the text reads "12 categories".
        when (val row = items[index]) {
            is GroupHeaderRow ->
                PlaylistGroupHeader(
                    row,
                    strings.categoryCount.replace("{n}", row.count.toString()),
                    catalogCompact,
                    remember(expandedPlaylist, row) { ExpandGroupAction(expandedPlaylist, row) },
                )
            else -> {
                // Any non-header row must be a GroupItemRow holding an ArrangedCategory, otherwise
                // these casts throw.
                val category = (row as GroupItemRow<*>).value as ArrangedCategory
                val selecting = hideState.selecting
                val hideable = CategoryGroups.isHideable(category.id)
                // While selecting, focus leaves the list towards the hide button, or the cancel button when nothing is checked.
                val actionFocus = if (hideState.checked.isNotEmpty()) hideFocus else hideCancelFocus
                // True only for the first non-header row of groupedCategories, matched by key. For
                // rows [header, A, B] only A qualifies, and while selecting it also gets
                // actionFocus for its leading focus argument.
                val isFirst = category.id == groupedCategories.firstOrNull { item -> item !is GroupHeaderRow }?.key
                // The row's own focus requester is afterHideFocus when hideState.focusAfter names
                // this category, else selectedRowFocus for the selected row, else none.
                CatalogCategoryItem(
                    catalogCompact,
                    category.displayName,
                    MergedVod.movieCategoryColor(category.id),
                    selectedCategoryId.value == category.id,
                    remember(selecting, category) { SelectCategoryAction(selecting, category, focusedCategory) },
                    remember(selecting, hideable, hideState, category, closedVodIds, context) {
                        CategoryClickAction(selecting, hideable, hideState, category, closedVodIds, selectedCategoryId, context, "movie")
                    },
                    hideState.focusAfter?.takeIf { it == category.id }?.let { afterHideFocus }
                        ?: selectedRowFocus.takeIf { selectedCategoryId.value == category.id },
                    // Outside selection a hideable category offers the hide menu on a long press;
                    // while selecting, a checked state is shown instead.
                    if (!selecting && hideable) remember(hideState, category) { OpenCategoryMenuAction(hideState, category) } else null,
                    if (selecting && hideable) hideState.isChecked(category.id) else null,
                    if (selecting && isFirst) actionFocus else null,
                    if (selecting) actionFocus else null,
                    if (selecting) actionFocus else null,
                    category.id in lockedVodIds,
                )
            }
        }
    }
}
