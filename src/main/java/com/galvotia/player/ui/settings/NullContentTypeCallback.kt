/*
 * Gives every index a null content type; reading items[index] first still makes an out-of-range
 * index throw.
 */
package com.galvotia.player.ui.settings

internal class NullContentTypeCallback(
    private val items: List<OrderRow>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
