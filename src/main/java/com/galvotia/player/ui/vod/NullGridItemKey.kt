package com.galvotia.player.ui.vod

import unnamed.tv0

/**
 * Key factory of the grid that gives every item a null key.
 */
object NullGridItemKey : tv0<Any?, Nothing?> {
    /**
     * Every item yields the same null, so keys never distinguish items.
     */
    override fun invoke(item: Any?): Nothing? = null
}
