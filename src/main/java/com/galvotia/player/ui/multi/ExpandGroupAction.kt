package com.galvotia.player.ui.multi

import androidx.compose.runtime.MutableState
import com.galvotia.player.ui.common.GroupHeaderRow
import com.galvotia.player.ui.common.GroupedRow
import com.galvotia.player.ui.live.CategoryEntry

internal class ExpandGroupAction(
    private val expandedPlaylist: MutableState<String?>,
    private val row: GroupedRow<CategoryEntry>,
) : () -> Unit {
    // Collapses the header's group when it is open, otherwise expands it.
    override operator fun invoke() {
        // The cast throws unless built for a header row. A null key collapses the group, and one
        // key holds the only open group.
        expandedPlaylist.value = if ((row as GroupHeaderRow).expanded) null else row.group.key
    }
}
