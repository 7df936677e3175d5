/*
 * A callback that writes null into the shared focusedId state each time it is invoked.
 */
package com.galvotia.player.ui.settings

import androidx.compose.runtime.MutableState

/** Forgets the remembered focus. */
internal class ClearFocusAction(private val focusedId: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        focusedId.value = null
    }
}
