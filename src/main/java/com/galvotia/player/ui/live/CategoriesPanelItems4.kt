/*
 * Renders one row of the categories panel's lazy list, chosen by index from items. Group headers
 * flip the shared expandedPlaylist state, and labels render as they are. Category entries become a
 * FullscreenCategoryItem whose focus links, long-press action, checkbox and click handling all
 * depend on whether hideState is in selection mode. displayRows is only read to find the first
 * displayed row, which gets an upward focus link. The other shared states, focusedCategoryId and
 * hideState, are written from the row callbacks.
 */
package com.galvotia.player.ui.live

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.galvotia.player.ui.common.CategoryGroups
import com.galvotia.player.ui.common.CategoryHideState
import com.galvotia.player.ui.common.GroupHeaderRow
import com.galvotia.player.ui.common.GroupItemRow
import com.galvotia.player.ui.common.GroupLabelRow
import com.galvotia.player.ui.common.GroupedRow
import com.galvotia.player.ui.common.PlaylistGroupHeader
import com.galvotia.player.ui.common.PlaylistGroupLabel
import com.galvotia.player.ui.common.PlaylistGroups

/**
 * Row content of the `items` block in [CategoriesPanel]: a playlist group header, a group
 * label or a category entry.
 */
class CategoriesPanelItems4(
    private val items: List<GroupedRow<CategoryEntry>>,
    private val strings: LiveStrings,
    private val compact: Boolean,
    private val expandedPlaylist: MutableState<String?>,
    private val headerBackFocusRequester: FocusRequester,
    private val displayRows: List<GroupedRow<CategoryEntry>>,
    private val allowCreate: Boolean,
    private val hideState: CategoryHideState,
    private val addCategoryFocus: FocusRequester,
    private val hideFocus: FocusRequester,
    private val hideCancelFocus: FocusRequester,
    private val onHideCategories: ((List<CategoryEntry>) -> Unit)?,
    private val selection: CategorySelectionState,
    private val playingCategoryId: String?,
    private val favoritesCategoryFocusRequester: FocusRequester,
    private val allCategoryFocusRequester: FocusRequester,
    private val defaultCategoryId: String?,
    private val startCategoryFocusRequester: FocusRequester,
    private val afterHideFocus: FocusRequester,
    private val selectedCategoryRequester: FocusRequester,
    private val channelsGroupFocusRequester: FocusRequester,
    private val onCategoryFocused: (CategoryEntry) -> Unit,
    private val panelContext: Context,
    private val onCategoryMoveRight: (CategoryEntry) -> Unit,
    private val focusedCategoryId: MutableState<String?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // get throws IndexOutOfBoundsException when index is outside items, so the list's item
        // count must match items.size.
        val row = items.get(index)
        if (row is GroupHeaderRow) {
            PlaylistGroupHeader(
                row,
                PlaylistGroups.countText(row, strings.categoryCount, strings.specialCount),
                compact,
                {
                    // Only one group key is stored, so at most one playlist is open. Tapping an
                    // open header clears it, and tapping a closed one replaces any other open
                    // group.
                    expandedPlaylist.value = if (row.expanded) null else row.group.key
                },
                focusUp = if (row.key == displayRows.firstOrNull()?.key) {
                    if (allowCreate && !hideState.selecting)
                        addCategoryFocus
                    else headerBackFocusRequester
                } else {
                    null
                },
            )
        } else {
            if (row is GroupLabelRow) {
                PlaylistGroupLabel(row, compact)
            } else {
                // Any row that is neither a header nor a label is cast to GroupItemRow, so another
                // subtype would throw ClassCastException.
                val item = (row as GroupItemRow).value
                val cat = item as CategoryEntry
                // This is read once per composition. The click, focus and right-key lambdas below
                // capture this snapshot rather than reading hideState again.
                val selecting = hideState.selecting
                val hideable = CategoryGroups.isHideable(cat.id)
                // Focus target inside the hide-selection bar: confirm once something is checked, else cancel.
                val nextFocus = if (hideState.checked.isNotEmpty()) hideFocus else hideCancelFocus
                val displayName = cat.name
                // The order sets priority. While selecting there is no long press. A user category
                // opens the editor even if it is also hideable. Otherwise a hideable row opens the
                // hide menu, but only when a hide callback exists.
                val onLongPress: (() -> Unit)? = if (selecting) {
                    null
                } else if (UserLive.isUserCategory(cat.id)) {
                    { UserLive.editCategory(cat.id) }
                } else if (hideable && onHideCategories != null) {
                    { hideState.openMenu(cat.id, cat.name) }
                } else {
                    null
                }
                // null means no checkbox at all. Rows that are not hideable show none even in
                // selection mode.
                val checked = if (selecting && hideable)
                    hideState.isChecked(cat.id)
                else null
                val selected = selection.selectedCategory == cat.id
                val playing = (playingCategoryId != null) && (playingCategoryId == cat.id)
                // FAVORITES and ALL are checked before defaultCategoryId. If the default id is
                // "ALL", the row gets allCategoryFocusRequester and not
                // startCategoryFocusRequester.
                val requester = if (cat.id == "FAVORITES")
                    favoritesCategoryFocusRequester
                else if (cat.id == "ALL")
                    allCategoryFocusRequester
                else if (cat.id == defaultCategoryId)
                    startCategoryFocusRequester
                else null
                // The first displayed row is found by comparing its key with the category id. Up
                // from it goes to the hide bar while selecting, else to add-category when creation
                // is allowed, else to the header back target.
                val forwardFocus = if (cat.id == displayRows.firstOrNull()?.key) {
                        if (selecting)
                            nextFocus
                        else if (allowCreate)
                            addCategoryFocus
                        else headerBackFocusRequester
                    } else {
                        null
                    }
                // A pending post-hide focus target wins over the selected-category requester when
                // both name this row.
                val restoreTo = if (hideState.focusAfter == cat.id)
                    afterHideFocus
                else if (selection.selectedCategory == cat.id)
                    selectedCategoryRequester
                else null
                val backForward = if (selecting) nextFocus else headerBackFocusRequester
                // isConfirmed shows the selected category and showCheck shows the playing one, so
                // one row can carry both marks.
                FullscreenCategoryItem(
                    title = displayName,
                    subSource = cat.id,
                    compact = compact,
                    isConfirmed = selected,
                    showCheck = playing,
                    focusRequester = requester,
                    secondaryFocusRequester = restoreTo,
                    focusRequesterUp = forwardFocus,
                    focusRequesterLeft = backForward,
                    onFocused = {
                        focusedCategoryId.value = cat.id
                        if (!selecting) onCategoryFocused(cat)
                    },
                    onRightKey = {
                        if (selecting)
                            nextFocus.requestFocus()
                        else onCategoryMoveRight(cat)
                    },
                    onLongClick = onLongPress,
                    checked = checked,
                    onClick = {
                        if (selecting) {
                            // In selection mode a row that is not hideable ignores clicks, because
                            // it has no checkbox to toggle.
                            if (hideable) hideState.toggle(cat.id)
                        } else {
                            // Outside selection, a click and the right key both call
                            // onCategoryMoveRight.
                            onCategoryMoveRight(cat)
                        }
                    },
                )
            }
        }
    }
}
