/*
 * Callback that turns on remove mode for the recent live row.
 */
package com.galvotia.player.ui.home

import androidx.compose.runtime.MutableState

internal class RemoveLiveRowAction(
    private val removeRow: MutableState<String?>,
) : () -> Unit {
    override fun invoke() = setRemovedRow(removeRow, "live")

}
