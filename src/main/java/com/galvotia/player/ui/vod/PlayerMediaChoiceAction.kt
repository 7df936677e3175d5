/*
 * Binds one TrackChoice to its select callback as a no-argument click action.
 */
package com.galvotia.player.ui.vod

internal class PlayerMediaChoiceAction(
    private val onSelect: (TrackChoice) -> Unit,
    private val choice: TrackChoice
) : () -> Unit {
    override fun invoke() = onSelect(choice)
}
