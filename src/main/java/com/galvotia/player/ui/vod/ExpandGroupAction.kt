/*
 * Toggles a group header: an expanded header clears expandedPlaylist, otherwise its group's key
 * becomes the only expanded one.
 */
package com.galvotia.player.ui.vod

import androidx.compose.runtime.MutableState
import com.galvotia.player.data.settings.ArrangedCategory
import com.galvotia.player.ui.common.GroupHeaderRow
import com.galvotia.player.ui.common.GroupedRow

internal class ExpandGroupAction(
    private val expandedPlaylist: MutableState<String?>,
    private val row: GroupedRow<ArrangedCategory>,
) : () -> Unit {
    override operator fun invoke() {
        expandedPlaylist.value =
            if ((row as GroupHeaderRow).expanded) {
                null
            } else {
                row.group.key
            }
    }
}
