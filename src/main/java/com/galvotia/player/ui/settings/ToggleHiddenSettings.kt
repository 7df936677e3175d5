/*
 * Function from ChannelSettings to ChannelSettings that returns withToggledHidden applied to this
 * channel's streamId.
 */
package com.galvotia.player.ui.settings

import com.galvotia.player.data.settings.ChannelSettings

internal class ToggleHiddenSettings(private val item: ManagedChannel) : (ChannelSettings) -> ChannelSettings {
    override fun invoke(settings: ChannelSettings): ChannelSettings =
        settings.withToggledHidden(item.streamId)
}
