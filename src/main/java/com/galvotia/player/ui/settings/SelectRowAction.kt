package com.galvotia.player.ui.settings

import unnamed.ow1

internal class SelectRowAction(
    private val row: OrderRow,
    private val pickedIdState: ow1<Int?>,
    private val focusedIdState: ow1<Int?>,
    private val menuForState: ow1<Int?>,
) : () -> Unit {
    override fun invoke() {
        // Clears any pick, then focuses the row and opens its menu, both by stream id.
        setPickedId(pickedIdState, null)
        setFocusedId(focusedIdState, row.streamId)
        setMenuFor(menuForState, row.streamId)
    }
}
