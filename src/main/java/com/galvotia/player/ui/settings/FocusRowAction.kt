/*
 * When invoked, sets the focused id to this row's stream id and changes no other state.
 */
package com.galvotia.player.ui.settings

import androidx.compose.runtime.MutableState

internal class FocusRowAction(
    private val row: OrderRow,
    private val focusedIdState: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        setFocusedId(focusedIdState, row.streamId)
    }
}
