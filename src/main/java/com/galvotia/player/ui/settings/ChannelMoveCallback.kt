/*
 * Handles a move step for one channel row by marking that row's stream id as focused and then
 * passing `mutate` a ChannelMoveSettings transform built from the category, row, `delta` and id
 * list.
 */
package com.galvotia.player.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState

internal class ChannelMoveCallback(
    private val row: OrderRow,
    private val focusedIdState: MutableState<Int?>,
    private val categoryId: String,
    private val ids: List<Int>,
    private val context: Context,
    private val serverUrl: String,
    private val username: String,
) : (Int) -> Unit {
    override fun invoke(delta: Int) {
        // Focus is keyed by stream id rather than position, so it stays on this row wherever the
        // move puts it.
        setFocusedId(focusedIdState, row.streamId)
        mutate(
            context = context,
            serverUrl = serverUrl,
            username = username,
            transform = ChannelMoveSettings(categoryId, row, delta, ids),
        )
    }
}
