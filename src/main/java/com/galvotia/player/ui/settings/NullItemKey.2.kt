package com.galvotia.player.ui.settings

internal object NullItemKey : (Any?) -> Any? {
    /**
     * Ignores its argument; every item yields the same null key.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
