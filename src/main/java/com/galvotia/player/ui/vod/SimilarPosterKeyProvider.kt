/*
 * Supplies lazy-list item keys by passing each index and its item to keySelector.
 */
package com.galvotia.player.ui.vod

class SimilarPosterKeyProvider<T>(
    private val keySelector: (Int, T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = keySelector(index, items[index])
}
