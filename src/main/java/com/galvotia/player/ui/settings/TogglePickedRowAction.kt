/*
 * Toggles whether this row is the picked one.
 */
package com.galvotia.player.ui.settings

import androidx.compose.runtime.MutableState

internal class TogglePickedRowAction(
    private val row: OrderRow,
    private val pickedIdState: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        // Example: with 7 picked and this row 7, the pick becomes null; with 3 or null picked, it
        // becomes 7.
        val nextPickedId = if (pickedIdOf(pickedIdState) == row.streamId) {
            null
        } else {
            row.streamId
        }
        setPickedId(pickedIdState, nextPickedId)
    }
}
