/*
 * Clears any picked row, focuses this row and sets menuForState to its stream id, in that order.
 */
package com.galvotia.player.ui.settings

import androidx.compose.runtime.MutableState

internal class SelectRowAction(
    private val row: OrderRow,
    private val pickedIdState: MutableState<Int?>,
    private val focusedIdState: MutableState<Int?>,
    private val menuForState: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        // Any earlier pick is dropped whenever a row is selected this way.
        setPickedId(pickedIdState, null)
        setFocusedId(focusedIdState, row.streamId)
        setMenuFor(menuForState, row.streamId)
    }
}
