package com.galvotia.player.ui.multi

// Content type used for indexed items when none is given: always null.
class IndexedNoKey(private val items: List<*>) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        // The list access still throws for an out-of-range index before null is returned.
        items[index]
        return null
    }
}
