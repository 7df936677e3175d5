/*
 * Supplies an empty list of VOD streams as a fixed result.
 */
package com.galvotia.player.ui.vod

import com.galvotia.player.data.xtream.XtreamVodStream

private fun emptyOnly(): List<XtreamVodStream> {
    return emptyList()
}
