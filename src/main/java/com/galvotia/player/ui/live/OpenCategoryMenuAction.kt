/*
 * Opens the CategoryHideState menu for one category, passing both its id and its display name.
 */
package com.galvotia.player.ui.live

import com.galvotia.player.ui.common.CategoryHideState

internal class OpenCategoryMenuAction(
    private val drawerHide: CategoryHideState,
    private val entry: CategoryEntry,
) : () -> Unit {
    override fun invoke() {
        drawerHide.openMenu(entry.id, entry.name)
    }
}
