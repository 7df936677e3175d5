package com.galvotia.player.ui.settings

import unnamed.ow1

internal class TogglePickedRowAction(
    private val row: OrderRow,
    private val pickedIdState: ow1<Int?>,
) : () -> Unit {
    override fun invoke() {
        // Picking the already-picked row clears the pick; any other row replaces it.
        val nextPickedId = if (pickedIdOf(pickedIdState) == row.streamId) {
            null
        } else {
            row.streamId
        }
        setPickedId(pickedIdState, nextPickedId)
    }
}
