package com.galvotia.player.ui.settings

import android.content.Context
import unnamed.ow1

internal class MoveChannelAction(
    private val moving: OrderRow,
    private val target: ChannelOrderTarget,
    private val context: Context,
    private val serverUrl: String,
    private val username: String,
    private val focusedIdState: ow1<Int?>,
    private val choosingTargetState: ow1<Boolean>,
) : () -> Unit {
    /**
     * Hands the move to mutate first, then clears the focused id and ends target choosing, so the
     * list leaves move mode.
     */
    override fun invoke() {
        mutate(
            context = context,
            serverUrl = serverUrl,
            username = username,
            transform = MoveChannelSettings(moving, target),
        )
        setFocusedId(focusedIdState, null)
        setChoosingTarget(choosingTargetState, false)
    }
}
