package com.galvotia.player.ui.live

/**
 * Key selector that returns null for every item, whatever its value.
 */
object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
