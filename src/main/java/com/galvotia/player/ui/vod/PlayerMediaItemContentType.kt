package com.galvotia.player.ui.vod

internal class PlayerMediaItemContentType(
    private val items: List<TrackChoice>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // No content type; the lookup still checks the index
        items[index]
        // Returning null gives every row the same content type.
        return null
    }
}
