package com.galvotia.player.ui.settings

/** Maps an index to the key of the item at that position. */
class KeyByIndex(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when index is outside items.
     */
    override fun invoke(index: Int): Any? =
        key.invoke(items[index])
}
