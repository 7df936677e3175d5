/*
 * Callback that starts moving a category by storing its id in the shared moving-id state, which
 * each row compares against its own id to mark itself as moving.
 */
package com.galvotia.player.ui.settings

import androidx.compose.runtime.MutableState
import com.galvotia.player.data.settings.ArrangedCategory

class StartMoveAction(
    private val movingIdDelegate: MutableState<String?>,
    private val item: ArrangedCategory,
) : () -> Unit {
    override fun invoke() = setMovingId(movingIdDelegate, item.id)
}
