/*
 * Turns a key function that takes the index and the item into a lookup by index alone.
 */
package com.galvotia.player.ui.multi

class IndexedItemKeyLookup(
    private val key: (Int, Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = key(index, items[index])
}
