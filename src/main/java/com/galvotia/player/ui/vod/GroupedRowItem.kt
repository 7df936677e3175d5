package com.galvotia.player.ui.vod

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
import unnamed.my2
import unnamed.ow1
import unnamed.te1
import unnamed.zr0

/**
 * Item content of the grouped category list: a header row shows the
 * playlist group header, any other row shows a category entry with its
 * focus, selection and hide handling.
 */
class GroupedRowItem(
    private val rawItems: List<Any?>,
    private val strings: VodStrings,
    private val catalogCompact: Boolean,
    private val expandedPlaylist: ow1<String?>,
    private val hideState: CategoryHideState,
    private val hideFocus: zr0?,
    private val hideCancelFocus: zr0?,
    private val groupedCategories: List<GroupedRow>,
    private val lockedVodIds: Set<String>,
    private val afterHideFocus: zr0?,
    private val selectedRowFocus: zr0?,
    private val closedVodIds: Set<String>,
    private val context: Context,
    private val selectedCategoryId: ow1<String?>,
    private val focusedCategory: ow1<String?>,
) {
    @Composable
    fun invoke(scope: te1, index: Int) {
        // Every entry of rawItems must be a GroupedRow, else the cast throws.
        when (val row = rawItems[index] as GroupedRow) {
            is GroupHeaderRow -> PlaylistGroupHeader(
                row,
                my2.m(strings.categoryCount, "{n}", row.count.toString()),
                catalogCompact,
                remember(expandedPlaylist, row) {
                    // A new toggle is built only when expandedPlaylist or row changes.
                    GroupHeaderToggle(expandedPlaylist, row)
                },
            )
            else -> {
                // Every non-header row must be a GroupItemRow wrapping an ArrangedCategory.
                val category = (row as GroupItemRow<*>).value as ArrangedCategory
                val selecting = hideState.selecting
                val hideable = CategoryGroups.isHideable(category.id)
                // With at least one category checked, selection-mode focus goes to hideFocus; with
                // none, to hideCancelFocus.
                val openSlotFocus = if (hideState.checked.isNotEmpty()) {
                    hideFocus
                } else {
                    hideCancelFocus
                }
                // The first non-header row of the list.
                val isFirstCategory = category.id == groupedCategories.firstOrNull { it !is GroupHeaderRow }?.key
                val selected = selectedCategoryIdOf(selectedCategoryId) == category.id
                // A pending post-hide focus target wins over the selected row when both match this
                // category.
                val rowFocus = if (hideState.focusAfter == category.id) {
                    afterHideFocus
                } else if (selectedCategoryIdOf(selectedCategoryId) == category.id) {
                    selectedRowFocus
                } else {
                    null
                }
                // The hide toggle appears only outside selection mode and only for hideable
                // categories.
                val showToggle = if (!selecting && hideable) {
                    remember(hideState, category) { HideToggleAction(hideState, category) }
                } else {
                    null
                }
                // Null outside selection mode or for categories that cannot be hidden.
                val isChecked = if (selecting && hideable) hideState.isChecked(category.id) else null
                // Only the first category row carries the anchor, and only while selecting.
                val focusAfterAnchor = if (selecting && isFirstCategory) openSlotFocus else null
                val selectingFocus = if (selecting) openSlotFocus else null
                val stripFocus = if (selecting) openSlotFocus else null
                // focusedCategory is not a key; the remembered action keeps the instance it was
                // first built with.
                val onFocused = remember(selecting, category) {
                    CategoryFocusAction(selecting, category, focusedCategory)
                }
                // selectedCategoryId is not a key; the remembered handler keeps the instance it
                // was first built with.
                val onAction = remember(selecting, hideable, hideState, category, closedVodIds, context) {
                    CategoryActionHandler(
                        selecting,
                        hideable,
                        hideState,
                        category,
                        closedVodIds,
                        selectedCategoryId,
                        context,
                    )
                }
                CatalogCategoryItem(
                    catalogCompact,
                    category.displayName,
                    MergedVod.seriesCategoryColor_ijrfgN4(category.id),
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
