/*
 * Callable that stores this channel's streamId in the shared focusedId state, replacing any
 * earlier focus.
 */
package com.galvotia.player.ui.settings

import androidx.compose.runtime.MutableState

internal class FocusChannelAction(
    private val item: ManagedChannel,
    private val focusedId: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        focusedId.value = item.streamId
    }
}
