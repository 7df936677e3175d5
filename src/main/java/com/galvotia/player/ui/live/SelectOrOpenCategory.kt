/*
 * Row handler that returns true when it has dealt with the event. While selecting, it moves focus
 * to selectExit. Otherwise, an id in LiveLocks.closed is opened through LiveLocks.openWithCode
 * with MoveCategoryRight as the follow-up. Any other id returns whatever onCategoryMoveRight
 * returns.
 */
package com.galvotia.player.ui.live

import android.content.Context
import androidx.compose.ui.focus.FocusRequester

private class SelectOrOpenCategory(
    private val selecting: Boolean,
    private val thisItems: androidx.compose.foundation.lazy.LazyItemScope,
    private val entry: CategoryEntry,
    private val panelContext: android.content.Context,
    private val onCategoryMoveRight: (String) -> Boolean,
    private val selectExit: FocusRequester,
) : () -> Boolean {
            override fun invoke(): Boolean =
        if (selecting) {
            // A failing requestFocus is swallowed, so selection mode still reports true.
            runCatching {
                selectExit.requestFocus()
            }
            true
        } else {
            if (LiveLocks.closed.contains(entry.id)) {
                LiveLocks.openWithCode(
                    panelContext,
                    entry.id,
                    MoveCategoryRight(
                        onCategoryMoveRight,
                        entry
                    )
                )
                // Reports true even though the move happens later, in the follow-up.
                true
            } else {
                onCategoryMoveRight(entry.id)
            }
        }
}
