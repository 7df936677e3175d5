package com.galvotia.player.ui.settings

/** Returns null for every item. */
object NullItemKey : (Any?) -> Nothing? {
    /**
     * Every item gets the same null key, whatever its value.
     */
    override fun invoke(item: Any?): Nothing? =
        null
}
