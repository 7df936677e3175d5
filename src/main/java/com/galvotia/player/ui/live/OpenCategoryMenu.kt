/*
 * Opens the hideState menu for one category, passing both the entry's id and its name.
 */
package com.galvotia.player.ui.live

import com.galvotia.player.ui.common.CategoryHideState

private class OpenCategoryMenu(
    private val hideState: CategoryHideState,
    private val entry: CategoryEntry,
) : () -> Unit {
            override fun invoke() {
        hideState.openMenu(entry.id, entry.name)
    }
}
