/*
 * Callback that ends a move by setting the shared moving-id state to null, so no row matches as
 * moving.
 */
package com.galvotia.player.ui.settings

import androidx.compose.runtime.MutableState

class ClearMoveAction(
    private val movingIdDelegate: MutableState<String?>,
) : () -> Unit {
    override fun invoke() = setMovingId(movingIdDelegate, null)
}
