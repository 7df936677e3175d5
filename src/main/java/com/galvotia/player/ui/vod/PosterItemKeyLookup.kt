/*
 * Turns a grid index into that item's key via key.
 */
package com.galvotia.player.ui.vod

private class PosterItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
