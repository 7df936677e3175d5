package com.galvotia.player.ui.vod


/**
 * Key factory of the grid that gives every item a null key.
 */
object NullGridItemKey : Function1<Any?, Nothing?> {
    /**
     * Every item yields the same null, so keys never distinguish items.
     */
    override fun invoke(item: Any?): Nothing? = null
}
