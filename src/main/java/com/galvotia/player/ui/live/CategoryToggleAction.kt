/*
 * Toggle handler for a category row: in selection mode it flips the category's hidden state,
 * otherwise it opens the category in the drawer, and either way it increments controlsVersion.
 */
package com.galvotia.player.ui.live

import android.content.Context
import androidx.compose.runtime.MutableState
import com.galvotia.player.ui.common.CategoryHideState

internal class CategoryToggleAction(
    private val selecting: Boolean,
    private val hideable: Boolean,
    private val drawerHide: CategoryHideState,
    private val entry: CategoryEntry,
    private val controlsVersion: MutableState<Int>,
    private val lockContext: Context,
    private val fullscreenCategoryId: MutableState<String>,
    private val drawer: MutableState<FullscreenDrawer>,
) : () -> Unit {
    override fun invoke() {
        if (selecting) {
            // A row that is not hideable changes nothing here except the counter bump below.
            if (hideable) drawerHide.toggle(entry.id)
        } else {
            openDrawerCategory(lockContext, fullscreenCategoryId, drawer, entry.id)
        }
        controlsVersion.value++
    }
}
