/*
 * Computes a key from both an index and the row at that index through the supplied key function.
 */
package com.galvotia.player.ui.settings

internal class RowKeyCallback(
    private val key: (Int, OrderRow) -> Any,
    private val items: List<OrderRow>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
