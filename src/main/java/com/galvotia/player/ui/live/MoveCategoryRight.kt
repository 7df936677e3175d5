/*
 * Deferred action that calls onCategoryMoveRight with the entry's id and ignores its Boolean
 * result.
 */
package com.galvotia.player.ui.live

internal class MoveCategoryRight(
    private val onCategoryMoveRight: (String) -> Boolean,
    private val entry: CategoryEntry,
) : () -> Unit {
            override fun invoke() {
        onCategoryMoveRight(entry.id)
    }
}
