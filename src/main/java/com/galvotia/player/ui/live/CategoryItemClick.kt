/*
 * Handles a click on a category row. While selecting, it toggles the entry in hideState, but only
 * for hideable entries. Otherwise an id listed in LiveLocks.closed goes through
 * LiveLocks.openWithCode, and any other id moves right at once.
 */
package com.galvotia.player.ui.live

import android.content.Context
import com.galvotia.player.ui.common.CategoryHideState

private class CategoryItemClick(
    private val selecting: Boolean,
    private val hideable: Boolean,
    private val hideState: CategoryHideState,
    private val entry: CategoryEntry,
    private val panelContext: android.content.Context,
    private val onCategoryMoveRight: (String) -> Boolean,
) : () -> Unit {
            override fun invoke() {
        if (selecting) {
            if (hideable) hideState.toggle(entry.id)
        } else if (LiveLocks.closed.contains(entry.id)) {
            // MoveCategoryRightAfterOpen is handed over as the follow-up action for the locked
            // category.
            LiveLocks.openWithCode(
                panelContext,
                entry.id,
                MoveCategoryRightAfterOpen(onCategoryMoveRight, entry)
            )
        } else {
            // The Boolean result of onCategoryMoveRight is discarded here.
            onCategoryMoveRight(entry.id)
        }
    }
}
