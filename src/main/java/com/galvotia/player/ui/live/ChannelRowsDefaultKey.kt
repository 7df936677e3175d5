package com.galvotia.player.ui.live

/**
 * Default `contentType` for the channel list items: every item has a null content type.
 */
object ChannelRowsDefaultKey : (Any?) -> Nothing? {
    /**
     * Returning null for every item puts all channel items under one shared content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
