/*
 * Wraps one step-based channel reorder as a function from ChannelSettings to ChannelSettings.
 */
package com.galvotia.player.ui.settings

import com.galvotia.player.data.settings.ChannelSettings

internal class ChannelMoveSettings(
    private val categoryId: String,
    private val row: OrderRow,
    private val delta: Int,
    private val ids: List<Int>,
) : (ChannelSettings) -> ChannelSettings {
    /**
     * Reads only its constructor values and the settings it is handed, then delegates to
     * withChannelMoved.
     */
    override fun invoke(current: ChannelSettings): ChannelSettings {
        return current.withChannelMoved(
            categoryId,
            row.streamId,
            delta,
            ids,
        )
    }
}
