/*
 * Renders the poster at one index of a home row inside a lazy list. It builds the poster's focus
 * modifier with rowFocus, using the row key and this item's requester, and applies leftToNavRail
 * only to index 0. It then hands PosterTile the title, poster, rank, remove flag, home mark and
 * the hide and open actions. Both actions are wrapped in remember, so recomposition reuses the
 * same object until one of their keys changes.
 */
package com.galvotia.player.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.leftToNavRail

internal class IndexedItemContent(
    private val items: List<NewItem>,
    private val rowKey: String,
    private val allItems: List<NewItem>,
    private val refocus: FocusRefocus?,
    private val requesterOf: (String, Any) -> FocusRequester,
    private val onRefocusDone: () -> Unit,
    private val posterWidth: Float,
    private val ranked: Boolean,
    private val removeRow: String?,
    private val language: AppLanguage,
    private val onLongPress: () -> Unit,
    private val onHide: (Int, NewItem, Boolean) -> Unit,
    private val onOpen: (NewItem) -> Unit,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        // rowFocus is given allItems.size as the row length, while the item itself is taken from
        // items by index.
        val focus =
            rowFocus(
                    rowKey,
                    index,
                    allItems.size,
                    refocus,
                    requesterOf(rowKey, item.id),
                    onRefocusDone,
                ).leftToNavRail(index == 0)
        // Ranked rows pass a one-based position, so index 0 shows 1. The boolean after it is true
        // only when this row's key equals removeRow.
        PosterTile(
            focus,
            item.title,
            item.poster,
            0f,
            posterWidth,
            null,
            if (ranked) index + 1 else null,
            rowKey == removeRow,
            homeMark(item.kind, item.id),
            language,
            onLongPress,
            remember(allItems, index, itemScope, onHide, item, requesterOf, rowKey) {
                // The hide action gets allItems, so its neighbour lookup uses that list rather
                // than items.
                PosterRowHideAction(
                    allItems,
                    index,
                    itemScope,
                    onHide,
                    item,
                    requesterOf,
                    rowKey,
                )
            },
            remember(rowKey, item, onOpen) {
                PosterRowOpenAction(rowKey, item, onOpen)
            },
        )
    }
}
