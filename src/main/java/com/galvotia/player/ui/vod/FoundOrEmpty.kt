/*
 * Returns found only when count is zero or less; any positive count yields an empty list.
 */
package com.galvotia.player.ui.vod

import com.galvotia.player.data.xtream.XtreamVodStream

private fun foundOrEmpty(found: List<XtreamVodStream>, count: Int): List<XtreamVodStream> {
    return if (count > 0) emptyList() else found
}
