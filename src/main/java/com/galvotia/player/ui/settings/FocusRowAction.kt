package com.galvotia.player.ui.settings

import unnamed.ow1

internal class FocusRowAction(
    private val row: OrderRow,
    private val focusedIdState: ow1<Int?>,
) : () -> Unit {
    override fun invoke() {
        // Focus is stored by stream id, not list index.
        setFocusedId(focusedIdState, row.streamId)
    }
}
