/*
 * Wraps one guide programme and its channel as a no-argument callback that calls openProgram with
 * the captured context, strings, channel-open callback and catalog state, repeating the same call
 * on every invocation.
 */
package com.galvotia.player.ui.search

import android.content.Context
import androidx.compose.runtime.MutableState
import com.galvotia.player.data.xtream.XtreamEpgProgram
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.ui.live.GuideStrings

internal class OpenProgramAction(
    private val channel: XtreamLiveChannel,
    private val program: XtreamEpgProgram,
    private val context: Context,
    private val guideStrings: GuideStrings,
    private val onOpenChannel: (Int) -> Unit,
    private val catalogDelegate: MutableState<SearchCatalog.Data?>,
) : () -> Unit {
    override fun invoke() {
        openProgram(
            context, guideStrings, onOpenChannel, catalogDelegate, channel, program,
        )
    }
}
