/*
 * Returns null as the key for every index, after indexing items, which throws if the index is out
 * of range.
 */
package com.galvotia.player.ui.home

internal class PosterRowEmptyKey(
    private val items: List<NewItem>,
) : Function1<Int, Any?> {
    override fun invoke(it: Int): Any? {
        items[it]
        return null
    }
}
