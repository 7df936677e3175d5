/*
 * Forwards a focus event by casting it to es0 and passing its b() value, together with the given
 * state, to setFocusedFromSelection.
 */
package com.galvotia.player.ui.settings

import unnamed.ds0
import unnamed.es0
import unnamed.ow1

internal class FocusedSelectionCallback(
    private val focusedState: ow1<Boolean>,
) : (ds0) -> Unit {
    override fun invoke(focusState: ds0) {
        setFocusedFromSelection(focusedState, (focusState as es0).b())
    }
}
