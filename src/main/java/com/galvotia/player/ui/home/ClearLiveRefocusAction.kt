/*
 * Callback that clears the shared refocus target by setting it to null.
 */
package com.galvotia.player.ui.home

import androidx.compose.runtime.MutableState

internal class ClearLiveRefocusAction(
    private val refocus: MutableState<Pair<String, Int>?>,
) : () -> Unit {
    override fun invoke() = setRefocus(refocus, null)

}
