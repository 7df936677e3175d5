/*
 * Renders one search result row by casting the list entry to a SearchHit and pairing it with a
 * click action remembered per hit, context and callbacks.
 */
package com.galvotia.player.ui.search

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** Emits the search result row for the hit at a list index. */
class SearchResultItem(
    private val items: List<Any>,
    private val strings: SearchStrings,
    private val context: Context,
    private val onOpenChannel: (Int) -> Unit,
    private val onOpenMovie: (Int) -> Unit,
    private val onOpenSeries: (Int) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, i: Int) {
        // Every entry in items must be a SearchHit; any other type throws ClassCastException here.
        val hit = items[i] as SearchHit
        val onClick = remember(hit, context, onOpenChannel, onOpenMovie, onOpenSeries) {
            OpenSearchHitAction(hit, context, onOpenChannel, onOpenMovie, onOpenSeries)
        }
        SearchResultRow(hit, strings, onClick)
    }
}
