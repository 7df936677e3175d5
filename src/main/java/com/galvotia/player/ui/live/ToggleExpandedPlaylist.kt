/*
 * Toggles the single expanded playlist: an expanded header sets it to null, and a collapsed header
 * stores its group key.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.MutableState
import com.galvotia.player.ui.common.GroupHeaderRow
import com.galvotia.player.ui.common.GroupedRow

private class ToggleExpandedPlaylist(
    private val expandedPlaylist: MutableState<String?>,
    private val row: GroupedRow<CategoryEntry>,
) : () -> Unit {
            override fun invoke() {
        // Precondition: row must be a GroupHeaderRow, or the cast throws.
        expandedPlaylist.value =
            (row as GroupHeaderRow).let { if (it.expanded) null else it.group.key }
    }
}
