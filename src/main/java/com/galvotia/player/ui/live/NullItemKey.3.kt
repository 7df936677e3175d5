package com.galvotia.player.ui.live

/**
 * Yields null for every item, whatever its value.
 */
object NullItemKey : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = null
}
