/*
 * Records the focused category with a nanoTime stamp, except in selecting mode. Because of the
 * stamp, focusing the same id again still yields an unequal Pair.
 */
package com.galvotia.player.ui.vod

import androidx.compose.runtime.MutableState
import com.galvotia.player.data.settings.ArrangedCategory

internal class SelectCategoryAction(
    private val selecting: Boolean,
    private val category: ArrangedCategory,
    private val focusedCategory: MutableState<Pair<String, Long>?>,
) : () -> Unit {
    override operator fun invoke() {
        if (!selecting) {
            focusedCategory.value =
                Pair(category.id, System.nanoTime())
        }
    }
}
