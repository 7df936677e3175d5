/*
 * On disposal, stores the category list's first visible item index and its scroll offset into
 * drawerCategoryScroll, so the position outlives the effect.
 */
package com.galvotia.player.ui.live

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class CategoryScrollSaver(
    private val drawerCategoryScroll: MutableState<Pair<Int, Int>?>,
    private val categoryListState: LazyListState,
) : DisposableEffectResult {
    override fun dispose() {
        // The Pair holds the index first and the offset second, so readers must unpack it in that
        // order.
        drawerCategoryScroll.value = Pair(
            categoryListState.firstVisibleItemIndex,
            categoryListState.firstVisibleItemScrollOffset,
        )
    }
}
