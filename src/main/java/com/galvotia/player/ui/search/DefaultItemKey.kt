/*
 * Maps any item, including null, to a null key; holds no state.
 */
package com.galvotia.player.ui.search

object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
