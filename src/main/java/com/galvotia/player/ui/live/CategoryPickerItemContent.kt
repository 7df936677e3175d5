/*
 * Draws one row of a grouped category list in a lazy list. The index picks a GroupedRow, and its
 * kind decides what is drawn: a collapsible group header, a plain label or a pickable category
 * card. The instance holds state that rows share: the set of expanded keys, the keep-focus flag
 * and one map of focus requesters keyed by row key, so each row reuses the same requester across
 * recompositions.
 */
package com.galvotia.player.ui.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.galvotia.player.ui.common.GroupHeaderRow
import com.galvotia.player.ui.common.GroupItemRow
import com.galvotia.player.ui.common.GroupLabelRow
import com.galvotia.player.ui.common.GroupedRow
import com.galvotia.player.ui.common.PlaylistGroupHeader
import com.galvotia.player.ui.common.PlaylistGroupLabel
import com.galvotia.player.ui.common.PlaylistGroups

class CategoryPickerItemContent(
    private val items: List<GroupedRow<CategoryEntry>>,
    private val strings: LiveStrings,
    private val compact: Boolean,
    private val selectedId: String,
    private val onPick: (String) -> Unit,
    private val requesters: HashMap<String, FocusRequester>,
    private val expanded: MutableState<Set<String>>,
    private val keepFocusOn: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // A header sets keepFocusOn before it replaces the expanded set, so the flag is already
        // true when the set changes. The new set comes from PlaylistGroups.toggle applied to the
        // current set. The header's requester is created on first use and reused after that.
        when (val row = items[index]) {
            is GroupHeaderRow -> PlaylistGroupHeader(
                row = row,
                countText = PlaylistGroups.countText(row, strings.categoryCount, strings.specialCount),
                compact = compact,
                onToggle = {
                    keepFocusOn.value = true
                    expanded.value = PlaylistGroups.toggle(expanded.value, row.key)
                },
                requester = requesters.getOrPut(row.key) { FocusRequester() }
            )

            is GroupLabelRow -> PlaylistGroupLabel(row = row, compact = compact)

            is GroupItemRow -> {
                val cat = row.value
                // A card counts as selected only when its id equals selectedId exactly. A pick
                // passes the category id to onPick, not the row key.
                PickerCategoryCard(
                    cat = cat,
                    isSelected = cat.id == selectedId,
                    isTop = PlaylistGroups.isTop(cat.id),
                    compact = compact,
                    requester = requesters.getOrPut(row.key) { FocusRequester() },
                    onClick = { onPick(cat.id) }
                )
            }
        }
    }
}
