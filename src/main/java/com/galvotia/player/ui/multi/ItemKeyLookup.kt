/*
 * Turns an item key function into a lookup by index over items.
 */
package com.galvotia.player.ui.multi

class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
