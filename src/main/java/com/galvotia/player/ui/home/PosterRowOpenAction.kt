/*
 * Stores the row key and item id in HomeReturn, then passes the item to onOpen.
 */
package com.galvotia.player.ui.home

internal class PosterRowOpenAction(
    private val rowKey: String,
    private val item: NewItem,
    private val onOpen: (NewItem) -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        HomeReturn.set(rowKey, item.id)
        onOpen(item)
    }
}
