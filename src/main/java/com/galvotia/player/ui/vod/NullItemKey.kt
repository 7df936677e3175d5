package com.galvotia.player.ui.vod


/**
 * Key factory of the grouped category list that gives every item a null key.
 */
object NullItemKey : Function1<Any?, Nothing?> {
    /**
     * Every item yields the same null, so keys never distinguish items.
     */
    override fun invoke(item: Any?): Nothing? = null
}
