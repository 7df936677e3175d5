package com.galvotia.player.ui.search

/** Key of the item at a list index. */
class ItemKeyAt(
    private val keyOf: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when i is outside items.
     */
    override fun invoke(i: Int): Any = keyOf(items[i])
}
