/*
 * Header click for a category group: an expanded group collapses to no expanded key, and a
 * collapsed one becomes the single expanded group.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.MutableState
import com.galvotia.player.ui.common.GroupHeaderRow
import com.galvotia.player.ui.common.GroupedRow

internal class DrawerGroupToggleAction(
    private val drawerExpanded: MutableState<String?>,
    private val row: GroupedRow<CategoryEntry>,
    private val controlsVersion: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // This cast throws ClassCastException when the row is not a group header.
        val header = row as GroupHeaderRow
        drawerExpanded.value = if (header.expanded) null else header.group.key
        controlsVersion.value++
    }
}
