/*
 * Builds a settings transform that calls withMove with the moving row's stream id, the target's id
 * and the moving row's server category.
 */
package com.galvotia.player.ui.settings

import com.galvotia.player.data.settings.ChannelSettings

internal class MoveChannelSettings(
    private val moving: OrderRow,
    private val target: ChannelOrderTarget,
) : (ChannelSettings) -> ChannelSettings {
    /**
     * Unlike ChannelMoveSettings, this uses a target id rather than a step count.
     */
    override fun invoke(current: ChannelSettings): ChannelSettings {
        return current.withMove(
            moving.streamId,
            target.id,
            moving.serverCategory,
        )
    }
}
