/*
 * Turns an item-level key function into an index lookup over a fixed list.
 */
package com.galvotia.player.ui.search

private class KeyLookup(
    private val key: Function1<Any, Any>,
    private val items: List<Any>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
