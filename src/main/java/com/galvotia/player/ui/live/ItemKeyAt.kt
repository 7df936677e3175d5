package com.galvotia.player.ui.live

// Maps an item index to the key of the item at that position.
class ItemKeyAt(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    /**
     * An index outside items throws before the key function runs.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
