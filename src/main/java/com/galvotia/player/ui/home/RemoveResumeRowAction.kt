/*
 * Callback that turns on remove mode for the resume row.
 */
package com.galvotia.player.ui.home

import androidx.compose.runtime.MutableState

internal class RemoveResumeRowAction(
    private val removeRow: MutableState<String?>,
) : () -> Unit {
    override fun invoke() = setRemovedRow(removeRow, "resume")

}
