/*
 * Binds a replay callback to a fixed start and length as a no-argument action.
 */
package com.galvotia.player.ui.live

internal class ReplayAction(
    private val onReplay: ((Long, Int) -> Unit)?,
    private val replayStart: Long,
    private val programMinutes: Int) : () -> Unit {
    override fun invoke() { onReplay?.invoke(replayStart, programMinutes) }
}
