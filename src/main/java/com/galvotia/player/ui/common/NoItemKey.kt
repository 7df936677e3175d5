/*
 * An item function that ignores its argument and always returns null.
 */
package com.galvotia.player.ui.common

object NoItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
