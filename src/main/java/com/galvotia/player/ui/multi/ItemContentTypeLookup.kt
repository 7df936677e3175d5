/*
 * Turns a content-type function that takes an item into a lookup by index.
 */
package com.galvotia.player.ui.multi

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
