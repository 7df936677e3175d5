/*
 * Item key functions that return null for channel items and for any value.
 */
package com.galvotia.player.ui.live

import com.galvotia.player.data.xtream.XtreamLiveChannel

private val nullItemKey: (XtreamLiveChannel) -> Nothing? = { null }

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
