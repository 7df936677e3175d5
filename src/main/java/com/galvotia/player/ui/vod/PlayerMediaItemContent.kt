/*
 * Renders one row of a lazy track-choice list, passing the item's label and selected flag to
 * PlayerSheetRow.
 */
package com.galvotia.player.ui.vod

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

internal class PlayerMediaItemContent(
    private val items: List<TrackChoice>,
    private val column: Int,
    private val selectedIndex: Int,
    private val firstFocus: FocusRequester?,
    private val onSelect: (TrackChoice) -> Unit
) {
    @Composable
    fun LazyItemScope.PlayerMediaItem(index: Int) {
        val item    = items[index]
        val label   = item.label
        val select  = item.selected
        // Only the row at selectedIndex in column 0 gets firstFocus, so column 1 or any other
        // index gets null.
        val enterFR = if (column == 0 && index == selectedIndex) firstFocus else null
        // Keyed on onSelect and item so the click action is rebuilt only when either changes.
        val click   = remember(onSelect, item) {
            PlayerMediaChoiceAction(onSelect, item)
        }
        PlayerSheetRow(label, select, enterFR, onClick = click)
    }
}
