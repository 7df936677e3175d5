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

/**
 * Draws the row at a given index of items: either a playlist group header, or a category entry
 * with its hide and selection behaviour.
 */
private class GroupRowContent(
    private val items: List<GroupedRow>,
    private val strings: VodStrings,
    private val catalogCompact: Boolean,
    private val expandedPlaylist: MutableState<String?>,
    private val hideState: CategoryHideState,
    private val hideFocus: FocusRequester,
    private val hideCancelFocus: FocusRequester,
    private val groupedCategories: List<GroupedRow>,
    private val lockedVodIds: Set<String>,
    private val afterHideFocus: FocusRequester,
    private val selectedRowFocus: FocusRequester,
    private val closedVodIds: Set<String>,
    private val context: Context,
    private val selectedCategoryId: MutableState<String?>,
    private val focusedCategory: MutableState<ArrangedCategory?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Header rows build their count label by replacing {n} in categoryCount, so a count of 12
        // puts 12 there.
        when (val row = items[index]) {
            is GroupHeaderRow ->
                PlaylistGroupHeader(
                    row = row,
                    countLabel = strings.categoryCount.replace("{n}", row.count.toString()),
                    compact = catalogCompact,
                    onToggle = remember(expandedPlaylist, row) { ExpandPlaylistAction(expandedPlaylist, row) },
                )
            else -> {
                // Every row that is not a header must be a GroupItemRow holding an
                // ArrangedCategory, otherwise this cast throws.
                val category = (row as GroupItemRow<*>).value as ArrangedCategory
                val selecting = hideState.selecting
                val hideable = CategoryGroups.isHideable(category.id)
                // While selecting, focus leaves the list towards the hide button, or the cancel button when nothing is checked.
                val actionFocus = if (hideState.checked.isNotEmpty()) hideFocus else hideCancelFocus
                // While selecting, only the first non-header row in groupedCategories sends start
                // focus to the action button.
                val isFirst = category.id == groupedCategories.firstOrNull { item -> item !is GroupHeaderRow }?.key
                // A row matching focusAfter takes afterHideFocus first; otherwise the selected row
                // takes selectedRowFocus, and other rows take none.
                CatalogCategoryItem(
                    compact = catalogCompact,
                    name = category.displayName,
                    accentColor = MergedVod.movieCategoryColor(category.id),
                    focused = selectedCategoryId.value == category.id,
                    onFocus = remember(selecting, category) { SelectCategoryAction(selecting, category, focusedCategory) },
                    onClick = remember(selecting, hideable, hideState, category, closedVodIds, context) {
                        ToggleCategoryAction(selecting, hideable, hideState, category, closedVodIds, selectedCategoryId, context)
                    },
                    focusRequester = hideState.focusAfter?.takeIf { it == category.id }?.let { afterHideFocus }
                        ?: selectedRowFocus.takeIf { selectedCategoryId.value == category.id },
                    trailing = if (!selecting && hideable) {
                        // Outside selection a hideable category offers a trailing hide action;
                        // while selecting, a checked state is shown instead.
                        remember(hideState, category) { HideCategoryAction(hideState, category) }
                    } else {
                        null
                    },
                    selected = if (selecting && hideable) hideState.isChecked(category.id) else null,
                    focusRequesterStart = if (selecting && isFirst) actionFocus else null,
                    focusRequesterEnd = if (selecting) actionFocus else null,
                    focusRequesterUp = if (selecting) actionFocus else null,
                    vodLocked = category.id in lockedVodIds,
                )
            }
        }
    }
}
