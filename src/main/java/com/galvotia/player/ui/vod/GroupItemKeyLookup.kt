/*
 * Turns a list index into that item's key via key.
 */
package com.galvotia.player.ui.vod

private class GroupItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
