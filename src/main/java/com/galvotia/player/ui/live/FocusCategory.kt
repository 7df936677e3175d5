/*
 * When invoked, stores the entry's id as the focused category, and calls onCategoryFocused only
 * when not selecting.
 */
package com.galvotia.player.ui.live

import androidx.compose.runtime.MutableState

private class FocusCategory(
    private val focusedCategoryId: MutableState<String?>,
    private val entry: CategoryEntry,
    private val selecting: Boolean,
    private val onCategoryFocused: (String) -> Unit,
) : () -> Unit {
            override fun invoke() {
        focusedCategoryId.value = entry.id
        if (!selecting) {
            onCategoryFocused(entry.id)
        }
    }
}
