/*
 * Renders one row of the grouped series category list by index. Header rows become a playlist
 * group header whose count replaces the "{n}" placeholder in the category count text, with an
 * expand action kept per row. Category rows derive their focus requesters and hide-mode properties
 * from the hide state and the selected category id, then pass them all to CatalogCategoryItem.
 * Callbacks are wrapped in remember so they are rebuilt only when their keys change.
 */
package com.galvotia.player.ui.vod

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.lazy.LazyItemScope
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.galvotia.player.data.settings.ArrangedCategory
import com.galvotia.player.ui.common.CategoryGroups
import com.galvotia.player.ui.common.CategoryHideState
import com.galvotia.player.ui.common.GroupHeaderRow
import com.galvotia.player.ui.common.GroupItemRow
import com.galvotia.player.ui.common.GroupedRow
import com.galvotia.player.ui.common.PlaylistGroupHeader

/**
 * Item content of the grouped category list: a header row shows the
 * playlist group header, any other row shows a category entry with its
 * focus, selection and hide handling.
 */
internal class GroupedRowItem(
    private val rawItems: List<GroupedRow<ArrangedCategory>>,
    private val strings: VodStrings,
    private val catalogCompact: Boolean,
    private val expandedPlaylist: MutableState<String?>,
    private val hideState: CategoryHideState,
    private val hideFocus: FocusRequester?,
    private val hideCancelFocus: FocusRequester?,
    private val groupedCategories: List<GroupedRow<ArrangedCategory>>,
    private val lockedVodIds: Set<String>,
    private val afterHideFocus: FocusRequester?,
    private val selectedRowFocus: FocusRequester?,
    private val closedVodIds: Set<String>,
    private val context: Context,
    private val selectedCategoryId: MutableState<String>,
    private val focusedCategory: MutableState<Pair<String, Long>?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within rawItems, otherwise the lookup throws.
        when (val row = rawItems[index]) {
            is GroupHeaderRow -> PlaylistGroupHeader(
                row,
                strings.categoryCount.replace("{n}", row.count.toString()),
                catalogCompact,
                remember(expandedPlaylist, row) {
                    // A new action is built only when expandedPlaylist or this row changes.
                    ExpandGroupAction(expandedPlaylist, row)
                },
            )
            else -> {
                // Any non-header row must be a GroupItemRow holding an ArrangedCategory, else the
                // casts throw.
                val category = (row as GroupItemRow<*>).value as ArrangedCategory
                val selecting = hideState.selecting
                val hideable = CategoryGroups.isHideable(category.id)
                // While any category is checked, the open slot focus is hideFocus, otherwise
                // hideCancelFocus; for example checked = {"a"} gives hideFocus.
                val openSlotFocus = if (hideState.checked.isNotEmpty()) {
                    hideFocus
                } else {
                    hideCancelFocus
                }
                // The first non-header row of the list.
                val isFirstCategory = category.id == groupedCategories.firstOrNull { it !is GroupHeaderRow }?.key
                val selected = selectedCategoryId.value == category.id
                // The focusAfter target wins over selection, so a row that is both receives
                // afterHideFocus.
                val rowFocus = if (hideState.focusAfter == category.id) {
                    afterHideFocus
                } else if (selectedCategoryId.value == category.id) {
                    selectedRowFocus
                } else {
                    null
                }
                // The menu toggle is offered only outside selecting mode and only for hideable
                // categories.
                val showToggle = if (!selecting && hideable) {
                    remember(hideState, category) { OpenCategoryMenuAction(hideState, category) }
                } else {
                    null
                }
                // Null means no checkbox, as distinct from false for an unchecked one.
                val isChecked = if (selecting && hideable) hideState.isChecked(category.id) else null
                // Only the first category receives the anchor, and only while selecting.
                val focusAfterAnchor = if (selecting && isFirstCategory) openSlotFocus else null
                val selectingFocus = if (selecting) openSlotFocus else null
                val stripFocus = if (selecting) openSlotFocus else null
                val onFocused = remember(selecting, category) {
                    SelectCategoryAction(selecting, category, focusedCategory)
                }
                // The "series" argument tags the click with this section.
                val onAction = remember(selecting, hideable, hideState, category, closedVodIds, context) {
                    CategoryClickAction(
                        selecting,
                        hideable,
                        hideState,
                        category,
                        closedVodIds,
                        selectedCategoryId,
                        context,
                        "series",
                    )
                }
                // The row is marked locked when its id appears in lockedVodIds.
                CatalogCategoryItem(
                    catalogCompact,
                    category.displayName,
                    MergedVod.seriesCategoryColor(category.id),
                    selected,
                    onFocused,
                    onAction,
                    rowFocus,
                    showToggle,
                    isChecked,
                    focusAfterAnchor,
                    selectingFocus,
                    stripFocus,
                    category.id in lockedVodIds,
                )
            }
        }
    }
}
