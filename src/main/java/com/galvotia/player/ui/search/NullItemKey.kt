/*
 * A key function that ignores its item and always returns null.
 */
package com.galvotia.player.ui.search

private object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
