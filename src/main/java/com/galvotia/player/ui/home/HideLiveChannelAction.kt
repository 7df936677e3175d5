/*
 * Hides one recent live channel: focus moves to a neighbour tile keyed by stream id, the id is
 * stored through HomeRowHidden and added to the hidden set, and a refocus target for this index is
 * left only when no neighbour took focus.
 */
package com.galvotia.player.ui.home

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

internal class HideLiveChannelAction(
    private val recentLive: List<RecentChannel>,
    private val index: Int,
    private val context: Context,
    private val item: RecentChannel,
    private val requesterOf: (String, Any) -> FocusRequester,
    private val hiddenLive: MutableState<Set<String>>,
    private val refocus: MutableState<Pair<String, Int>?>,
) : () -> Unit {
    override fun invoke() {
// Park focus on a neighbour before the hidden tile leaves the row; otherwise refocus the row later.
        val keys = recentLive.map { it.streamId }
        val f = focusNeighbour(requesterOf, "live", keys, index)
        HomeRowHidden.hide(context, "live", item.streamId.toString())
        // Set plus builds a new set, so hiding an id that is already hidden changes nothing.
        setHiddenLive(hiddenLive, hiddenLive(hiddenLive) + item.streamId.toString())
        if (!f) setRefocus(refocus, Pair("live", index))
    }

}
