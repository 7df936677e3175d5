/*
 * Wraps opening a category row's menu as a no-argument callback, passing the category's id and
 * display name to the shared CategoryHideState.
 */
package com.galvotia.player.ui.vod

import com.galvotia.player.data.settings.ArrangedCategory
import com.galvotia.player.ui.common.CategoryHideState

internal class OpenCategoryMenuAction(
    private val hideState: CategoryHideState,
    private val category: ArrangedCategory,
) : () -> Unit {
    override operator fun invoke() = hideState.openMenu(category.id, category.displayName)
}
