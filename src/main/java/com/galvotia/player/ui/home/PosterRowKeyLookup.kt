/*
 * Turns an (index, item) key function into a lookup that takes only the index.
 */
package com.galvotia.player.ui.home

internal class PosterRowKeyLookup(
    private val key: (Int, NewItem) -> Any,
    private val items: List<NewItem>,
) : Function1<Int, Any?> {
    override fun invoke(it: Int): Any? = key(it, items[it])
}
