/*
 * Follow-up passed to LiveLocks.openWithCode by CategoryItemClick; calls onCategoryMoveRight for
 * the entry and discards its result.
 */
package com.galvotia.player.ui.live

internal class MoveCategoryRightAfterOpen(
    private val onCategoryMoveRight: (String) -> Boolean,
    private val entry: CategoryEntry,
) : () -> Unit {
            override fun invoke() {
        onCategoryMoveRight(entry.id)
    }
}
