/*
 * Draws one row of the category picker list, chosen by index: the element is treated as a grouped
 * row and drawn as a playlist group header, a group label or a category item. Header taps go
 * through ExpandGroupAction to toggle expandedPlaylist. Focusing a category sets
 * selectedCategoryId; clicking one also asks for the unlock code when its id is in closedNow. Each
 * callback is remembered and keyed on its inputs, so it is rebuilt only when those inputs change.
 */
package com.galvotia.player.ui.multi

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.galvotia.player.ui.common.GroupHeaderRow
import com.galvotia.player.ui.common.GroupItemRow
import com.galvotia.player.ui.common.GroupLabelRow
import com.galvotia.player.ui.common.GroupedRow
import com.galvotia.player.ui.common.PlaylistGroupHeader
import com.galvotia.player.ui.common.PlaylistGroupLabel
import com.galvotia.player.ui.common.PlaylistGroups
import com.galvotia.player.ui.live.CategoryEntry
import com.galvotia.player.ui.live.LiveLocks
import com.galvotia.player.ui.live.LiveStrings
import com.galvotia.player.ui.live.MergedLive
import com.galvotia.player.ui.vod.CatalogCategoryItem

class CategoryItemContent(
    private val items: List<*>,
    private val liveTexts: LiveStrings,
    private val pickerCompact: Boolean,
    private val expandedPlaylist: MutableState<String?>,
    private val closedNow: Set<String>,
    private val pickerContext: Context,
    private val selectedCategoryId: MutableState<String>,
) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Every element of items must be a GroupedRow. The entry type is erased, so only
        // GroupedRow itself is checked at runtime.
        val row = items[index] as GroupedRow<CategoryEntry>
        when (row) {
            is GroupHeaderRow -> {
                PlaylistGroupHeader(row, PlaylistGroups.countText(row, liveTexts.categoryCount, liveTexts.specialCount), pickerCompact, remember(expandedPlaylist, row) { ExpandGroupAction(expandedPlaylist, row) })
            }
            is GroupLabelRow -> PlaylistGroupLabel(row, pickerCompact)
            else -> {
                // Any row that is neither a header nor a label is assumed to be a GroupItemRow, so
                // any other subtype throws here.
                val value = (row as GroupItemRow).value
                // Selection compares ids against the shared state. The lock flag is read from
                // LiveLocks.locked on each recomposition.
                CatalogCategoryItem(
                    title = value.name,
                    sourceColor = MergedLive.categoryColor(value.id),
                    selected = selectedCategoryId.value == value.id,
                    locked = LiveLocks.locked.contains(value.id),
                    onFocus = remember(value) { SelectCategoryAction(value, selectedCategoryId) },
                    onClick = remember(value, closedNow, pickerContext) { SelectCategoryAndOpenAction(value, closedNow, pickerContext, selectedCategoryId) },
                )
            }
        }
    }
}
