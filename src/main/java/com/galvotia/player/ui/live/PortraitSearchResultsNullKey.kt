/*
 * A key function that ignores its item and returns null for every input.
 */
package com.galvotia.player.ui.live

internal object PortraitSearchResultsNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
