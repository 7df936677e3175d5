/*
 * Renders one programme search result in a lazy list, found by index in a fixed list of channel
 * and programme pairs. It decides whether a reminder already exists and passes that, with a reused
 * open action, to ProgramResultRow. Reading remindersDelegate.value here makes the row recompose
 * when reminders change.
 */
package com.galvotia.player.ui.search

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.galvotia.player.data.xtream.XtreamEpgProgram
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.ui.live.GuideStrings
import com.galvotia.player.ui.live.ProgramReminder
import com.galvotia.player.ui.live.Reminders

internal class ProgramItemContent(
    private val items: List<kotlin.Pair<XtreamLiveChannel, XtreamEpgProgram>>,
    private val context: Context,
    private val guideStrings: GuideStrings,
    private val onOpenChannel: (Int) -> Unit,
    private val remindersDelegate: State<List<ProgramReminder>>,
    private val catalogDelegate: MutableState<SearchCatalog.Data?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val (channel, program) = items[index]
        // A reminder is built only to get its id, which is then matched against the current
        // reminders to set the reminded flag.
        val alarmId = Reminders.build(context, channel, program, false).id
        val reminders = remindersDelegate.value
        val reminded = reminders.any { it.id == alarmId }
        // The action is remembered against these keys, so recomposition reuses it until one of
        // them changes.
        val onOpen =
            remember(context, guideStrings, onOpenChannel, channel, program) {
                OpenProgramAction(
                    channel,
                    program,
                    context,
                    guideStrings,
                    onOpenChannel,
                    catalogDelegate,
                )
            }
        ProgramResultRow(
            channel,
            program,
            guideStrings,
            reminded,
            onOpen,
        )
    }
}
