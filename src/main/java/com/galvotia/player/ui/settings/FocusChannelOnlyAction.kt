/*
 * Callable that writes item.streamId into focusedId and touches no other state, such as pickedId.
 */
package com.galvotia.player.ui.settings

import androidx.compose.runtime.MutableState

internal class FocusChannelOnlyAction(
    private val item: ManagedChannel,
    private val focusedId: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        focusedId.value = item.streamId
    }
}
