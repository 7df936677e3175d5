/*
 * Maps an index to the key function's result for items[index]; an out-of-range index throws.
 */
package com.galvotia.player.ui.settings

internal class KeyedItemCallback(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
