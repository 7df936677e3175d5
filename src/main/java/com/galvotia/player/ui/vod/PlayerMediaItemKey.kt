/*
 * Builds a lazy-list key by handing each index and its item to key.
 */
package com.galvotia.player.ui.vod

internal class PlayerMediaItemKey(
    private val key: (Int, TrackChoice) -> Any,
    private val items: List<TrackChoice>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
