/*
 * Renders one grid cell as a sport card that lets the user cycle through an event's channel
 * options, open the chosen channel or toggle a reminder. The chosen option for each event is kept
 * in the shared chosen map, keyed by event key. That way the choice survives recomposition and is
 * read back on every render.
 */
package com.galvotia.player.ui.live

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import java.util.HashSet
import androidx.compose.runtime.MutableLongState

class SportEventItem(
    private val items: List<Any?>,
    private val chosen: MutableMap<String, Int>,
    private val context: Context,
    private val strings: GuideStrings,
    private val compact: Boolean,
    private val reminderIds: HashSet<String>,
    private val onOpenChannel: (Int) -> Unit,
    private val nowDelegate: MutableLongState,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        val event = items[i] as com.galvotia.player.ui.live.SportEvent
        val state = chosen[event.key] ?: 0
        // Clamps a stale stored choice to the valid range; for example, a stored 3 with two
        // options becomes 1.
        val index = state.coerceIn(0, event.options.lastIndex)
        val (channel, program) = event.options[index]
        val reminder = Reminders.build(context, channel, program, airingOnly = true)
        // Cycling wraps around: with three options, index 2 advances to 0.
        SportCard(
            event = event,
            channelName = channel.name,
            selected = index,
            now = sportHubScreenNow(nowDelegate),
            strings = strings,
            compact = compact,
            isReminded = reminder.id in reminderIds,
            onCycleChannel = { chosen[event.key] = (index + 1) % event.options.size },
            onWatch = { onOpenChannel(channel.streamId) },
            onToggleReminder = {
                val added = Reminders.toggle(context, reminder)
                Toast.makeText(context, if (added) strings.notifySet else strings.reminderRemoved, Toast.LENGTH_SHORT).show()
            },
        )
    }
}
