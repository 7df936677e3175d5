/*
 * Maps a lazy-list index to a key by applying key to items[index].
 */
package com.galvotia.player.ui.live

internal class PortraitCategoryListKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any {
        return key(items[index])
    }
}
