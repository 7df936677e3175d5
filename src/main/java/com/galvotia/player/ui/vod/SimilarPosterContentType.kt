/*
 * Reports no content type for any poster, though reading items[index] still throws for an
 * out-of-range index.
 */
package com.galvotia.player.ui.vod

class SimilarPosterContentType<T>(private val items: List<T>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
