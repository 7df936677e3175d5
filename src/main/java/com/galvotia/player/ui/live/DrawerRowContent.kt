/*
 * Draws one row of the live drawer's category list, choosing what to draw from the runtime type of
 * items[index]: a group header, a group label or a category item. Headers get a count text and a
 * remembered expand toggle. Category items work out selection, a playing check mark, a hide-mode
 * checkbox and several focus targets from drawerHide, fullscreenCategoryId, channel and the last
 * entry of drawerRows, then pass remembered action builders to FullscreenCategoryItem. Of the
 * MutableState fields, only fullscreenCategoryId.value is read here; the rest are handed to the
 * actions.
 */
package com.galvotia.player.ui.live

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.ui.common.CategoryGroups
import com.galvotia.player.ui.common.CategoryHideState
import com.galvotia.player.ui.common.GroupHeaderRow
import com.galvotia.player.ui.common.GroupItemRow
import com.galvotia.player.ui.common.GroupLabelRow
import com.galvotia.player.ui.common.GroupedRow
import com.galvotia.player.ui.common.PlaylistGroupHeader
import com.galvotia.player.ui.common.PlaylistGroupLabel
import com.galvotia.player.ui.common.PlaylistGroups
import androidx.compose.foundation.lazy.LazyItemScope

/**
 * Per-row composable for the LIVE drawer category list.
 * Renders a header row, a label row or a category item row; all per-row state is passed in.
 */
class DrawerRowContent(
    private val items: List<GroupedRow<CategoryEntry>>,
    private val strings: LiveStrings,
    private val drawerExpanded: MutableState<String?>,
    private val drawerRows: List<GroupedRow<CategoryEntry>>,
    private val drawerBackFocusRequester: FocusRequester,
    private val drawerHide: CategoryHideState,
    private val drawerHideFocus: FocusRequester,
    private val drawerHideCancelFocus: FocusRequester,
    private val onHideCategories: ((Set<String>) -> Unit)?,
    private val drawerAfterHideFocus: FocusRequester,
    private val channel: XtreamLiveChannel,
    private val focusCategoryId: String,
    private val drawerFocusRequester: FocusRequester,
    private val lockContext: Context,
    private val controlsVersion: MutableState<Int>,
    private val fullscreenCategoryId: MutableState<String>,
    private val drawerFocusedCategory: MutableState<String?>,
    private val drawer: MutableState<FullscreenDrawer>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val row = items[index]
        when (row) {
            is GroupHeaderRow -> {
                // Only the header whose key equals the last drawerRows key takes
                // drawerBackFocusRequester.
                val isFocusedHeader = row.key == drawerRows.getOrNull(drawerRows.size - 1)?.key
                val countText = PlaylistGroups.countText(row, strings.categoryCount, strings.specialCount)
                val toggleExpanded = remember(drawerExpanded, row) { headerToggleAction(drawerExpanded, row, controlsVersion) }
                PlaylistGroupHeader(
                    row,
                    countText,
                    compact = false,
                    onToggle = toggleExpanded,
                    focusRequester = if (isFocusedHeader) drawerBackFocusRequester else null,
                )
            }
            is GroupLabelRow -> PlaylistGroupLabel(row, false)
            else -> {
                // Every row that is neither a header nor a label must be a GroupItemRow holding a
                // CategoryEntry, or this cast throws.
                val category = (row as GroupItemRow).value as CategoryEntry
                val selecting = drawerHide.selecting
                val hideable = CategoryGroups.isHideable(category.id)
                // While at least one category is checked, focus leaving the anchor row goes to
                // drawerHideFocus; with nothing checked it goes to drawerHideCancelFocus.
                val cancelFocus = if (drawerHide.checked.isNotEmpty()) drawerHideFocus else drawerHideCancelFocus
                // This is null outside hide selection or for categories that cannot be hidden, so
                // such rows get no checked value.
                val isHideChecked = if (!(selecting && hideable)) null else drawerHide.isChecked(category.id)
                // Only the category recorded in drawerHide.focusAfter receives
                // drawerAfterHideFocus as a secondary focus requester.
                val focusAfterHide = if (drawerHide.focusAfter == category.id) drawerAfterHideFocus else null
                val isSelectedCategory = fullscreenCategoryId.value == category.id
                val rawCategoryId = channel.categoryId
                // A blank categoryId on the current channel means no category row shows the check
                // mark.
                val isPlaying = !rawCategoryId.isBlank()
                val isActiveCategory = if (!isPlaying) false else rawCategoryId == category.id
                val requestFocus = if (category.id == focusCategoryId) drawerFocusRequester else null
                // The anchor row is the category whose id equals the key of the last drawerRows
                // entry. Its down focus goes to cancelFocus during hide selection and to
                // drawerBackFocusRequester otherwise.
                val isRestoreAnchor = category.id == drawerRows.getOrNull(drawerRows.size - 1)?.key
                val requestItemFocus = if (isRestoreAnchor) (if (selecting) cancelFocus else drawerBackFocusRequester) else null
                val onFocused = remember(category) { focusCategoryAction(category, drawerFocusedCategory) }
                // This action is used only for the right key. Its remember keys include selecting
                // and cancelFocus, so the action is rebuilt when hide mode or the checked set
                // changes.
                val onSelect = remember(selecting, lockContext, category, itemScope, cancelFocus) {
                    selectCategoryAction(selecting, category, itemScope, controlsVersion, lockContext, fullscreenCategoryId, drawer, cancelFocus)
                }
                // No long-click action is offered during selection. User categories always get
                // userCategoryAction, and other categories get the hide action only when they are
                // hideable and onHideCategories is not null.
                val rawOnLongClick = if (!selecting) {
                    if (UserLive.isUserCategory(category.id)) remember(category) { userCategoryAction(category) }
                    else if (!hideable || onHideCategories == null) null
                    else remember(drawerHide, category) { hideCategoryAction(drawerHide, category) }
                } else null
                // The click action comes from categoryRowAction, which receives selecting,
                // hideable and drawerHide. Its remember keys cover those same values, so the
                // action is rebuilt whenever hide mode changes.
                val longClickHandler = remember(selecting, hideable, drawerHide, category, lockContext) {
                    categoryRowAction(selecting, hideable, drawerHide, category, controlsVersion, lockContext, fullscreenCategoryId, drawer)
                }
                // Click and right key are wired to different builders, categoryRowAction and
                // selectCategoryAction respectively.
                FullscreenCategoryItem(
                    title = category.name,
                    subSource = category.id,
                    isConfirmed = isSelectedCategory,
                    showCheck = isActiveCategory,
                    focusRequester = requestFocus,
                    secondaryFocusRequester = focusAfterHide,
                    focusRequesterDown = requestItemFocus,
                    onFocused = onFocused,
                    onRightKey = { onSelect() },
                    onLongClick = rawOnLongClick,
                    onClick = longClickHandler,
                    checked = isHideChecked,
                )
            }
        }
    }
}
