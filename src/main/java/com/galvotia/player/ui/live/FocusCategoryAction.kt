/*
 * Stores the id of the category row that just gained focus in drawerFocusedCategory.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.MutableState

internal class FocusCategoryAction(
    private val entry: CategoryEntry,
    private val drawerFocusedCategory: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        drawerFocusedCategory.value = entry.id
    }
}
