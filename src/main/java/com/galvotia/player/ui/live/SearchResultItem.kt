/*
 * Draws one lazy-list row per channel index, labelling it with the channel's category name from
 * names and forwarding clicks to onChannel.
 */
package com.galvotia.player.ui.live

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvotia.player.data.xtream.XtreamLiveChannel

/** Lazy-list item content: renders one result row per channel. */
class SearchResultItem(
    private val items: List<XtreamLiveChannel>,
    private val names: Map<String, String>,
    private val onChannel: (XtreamLiveChannel) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(it: LazyItemScope, index: Int) {
        val ch = items[index]
        // A channel whose category id has no entry in names gets a null category label.
        PortraitResultRow(ch, ch.name, names[ch.categoryId]) { onChannel(ch) }
    }
}
