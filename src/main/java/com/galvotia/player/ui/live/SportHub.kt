/*
 * Shows sport matches, live or upcoming, taken from the channel guide as a grid of cards filtered
 * by sport kind. SportHubScreen first shows what SportHubMemory already holds and warms it. When a
 * snapshot exists, it passes the snapshot to scanLoadedGuide, builds fresh events, stores them
 * back and replaces the list. A 30-second loop moves the screen clock on and drops ended matches.
 * The clock state, the per-event chosen-channel map and the reminder ids go down to each card
 * item, and SportCard turns the clock into live or countdown text and offers watching, a reminder
 * and channel cycling.
 */
package com.galvotia.player.ui.live

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.HeaderIconButton
import com.galvotia.player.ui.common.isCompactDevice
import com.galvotia.player.ui.common.stableInsets
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.delay

/** The screen clock the sport cards read (ticks every 30 s). */
fun sportHubScreenNow(nowDelegate: MutableLongState): Long = nowDelegate.longValue

/** Grid key of an event: the same match keeps its card while the list refreshes. */
fun sportEventKey(event: SportEvent): Any = event.key

/**
 * Sport hub: the sport programmes found in the guide of the channels (live and the next 48 h),
 * one card per match with its channels, filtered by kind. A card plays its channel or sets a
 * reminder for the match.
 */
@Composable
fun SportHubScreen(language: AppLanguage, onBack: () -> Unit, onOpenChannel: (Int) -> Unit) {
    val context = LocalContext.current
    val strings = remember(language) { guideStrings(language) }
    val compact = isCompactDevice()
    // The screen clock: set once here, then advanced every 30 s by the loop below; cards read it
    // for their live and countdown text.
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Starts with whatever the memory already holds for this moment, so a revisit shows cards
    // before any scan.
    val events = remember { mutableStateOf(SportHubMemory.current(now.longValue)) }
    // The spinner and the scanning text only show if the memory has not been computed yet.
    val scanning = remember { mutableStateOf(!SportHubMemory.computed) }
    // null stands for all kinds.
    val kind = remember { mutableStateOf<SportKind?>(null) }
    // Chosen channel index per event key, kept while the screen is shown and handed to every card
    // item.
    val chosen = remember { mutableStateMapOf<String, Int>() }
    val reminders by Reminders.state.collectAsState()
    BackHandler(onBack = onBack)

    // Runs once per entry; scanning turns false even when no snapshot exists, and the events from
    // memory stay shown.
    LaunchedEffect(Unit) {
        Reminders.ensure(context)
        // What is known shows at once; the scan of the sport and priority channels then fills in.
        SportHubMemory.warm(context)
        events.value = SportHubMemory.current(System.currentTimeMillis())
        val snapshot = SportHubMemory.snapshot
        if (snapshot != null) {
            scanLoadedGuide(context, snapshot)
            // Events are built against the screen clock state, not a fixed time.
            val built = freshSportEvents(snapshot, now)
            SportHubMemory.store(snapshot, built)
            events.value = built
        }
        scanning.value = false
    }
    LaunchedEffect(Unit) {
        // Loops as long as the screen is shown; every 30 s it advances the clock and drops matches
        // whose end is not after it, e.g. a match ending 21:45 goes at the first tick at or after
        // 21:45.
        while (true) {
            delay(30_000L)
            now.longValue = System.currentTimeMillis()
            events.value = events.value.filter { it.end > now.longValue }
        }
    }

    // Kinds present in the events, each once, in the enum's declaration order; a kind with no
    // match gets no button.
    val kinds = remember(events.value) { events.value.map { it.kind }.distinct().sortedBy { it.ordinal } }
    // A null kind keeps every event.
    val shown = remember(events.value, kind.value) { events.value.filter { kind.value == null || it.kind == kind.value } }
    // A set of reminder ids, so each card checks its reminder with one lookup.
    val reminderIds = remember(reminders) { reminders.mapTo(HashSet()) { it.id } }

    Column(
        Modifier.fillMaxSize().background(LivaColors.background).then(stableInsets())
            .padding(horizontal = if (compact) 10.dp else 18.dp, vertical = if (compact) 6.dp else 12.dp)
    ) {
        Row(Modifier.fillMaxWidth().height(if (compact) 42.dp else 50.dp), verticalAlignment = Alignment.CenterVertically) {
            HeaderIconButton(Icons.AutoMirrored.Filled.ArrowBack, null, onClick = onBack)
            Spacer(Modifier.width(12.dp))
            Text(strings.sportTitle, Modifier.weight(1f), color = LivaColors.textPrimary, fontSize = if (compact) 16.sp else 20.sp, fontWeight = FontWeight.Bold)
            // The spinner also shows while the guide scanner is running.
            if (scanning.value || GuideScanner.scanning) {
                CircularProgressIndicator(Modifier.size(18.dp), color = LivaColors.accent, strokeWidth = 2.dp)
            }
        }
        LazyRow(Modifier.fillMaxWidth().padding(vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            item { GuideTextButton(strings.sportAll, selected = kind.value == null, primary = true) { kind.value = null } }
            items(kinds.size) { i ->
                GuideTextButton(sportName(strings, kinds[i]), selected = kind.value == kinds[i], primary = true) { kind.value = kinds[i] }
            }
        }
        // The message depends on whether the first scan is still running.
        if (shown.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Filled.SportsSoccer, null, tint = LivaColors.textSecondary)
                    Spacer(Modifier.height(10.dp))
                    Text(if (scanning.value) strings.sportScanning else strings.sportEmpty, color = LivaColors.textPrimary, fontSize = 15.sp)
                    Spacer(Modifier.height(6.dp))
                    Text(strings.sportHint, color = LivaColors.textSecondary, fontSize = 12.sp)
                }
            }
        } else {
            // Each card item receives the shared clock state, the chosen map and the reminder ids.
            val content = SportEventItem(shown, chosen, context, strings, compact, reminderIds, onOpenChannel, now)
            // As many columns fit as allow at least 220 dp each on compact devices and 280 dp
            // otherwise.
            LazyVerticalGrid(
                GridCells.Adaptive(if (compact) 220.dp else 280.dp),
                Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Event keys must be unique in the list, since lazy grids reject repeated keys.
                items(shown.size, key = { sportEventKey(shown[it]) }) { content(this, it) }
            }
        }
    }
}

/**
 * One match: kind, time (live since / starts in), title and the chosen channel; several channels
 * are cycled through by a click on the channel line.
 */
@Composable
fun SportCard(
    event: SportEvent,
    channelName: String,
    selected: Int,
    now: Long,
    strings: GuideStrings,
    compact: Boolean,
    isReminded: Boolean,
    onCycleChannel: () -> Unit,
    onWatch: () -> Unit,
    onToggleReminder: () -> Unit,
) {
    // Live means start ≤ now < end: a match from 20:00 to 21:45 is live at 20:00 and no longer at
    // 21:45.
    val live = now >= event.start && now < event.end
    val shape = RoundedCornerShape(14.dp)
    Column(
        Modifier.fillMaxWidth().clip(shape).background(LivaColors.surface).border(1.dp, if (live) LivaColors.accent else LivaColors.border, shape)
            .padding(if (compact) 10.dp else 14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(sportName(strings, event.kind), color = LivaColors.accent, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            if (live) {
                Text(
                    strings.live, Modifier.clip(RoundedCornerShape(6.dp)).background(LivaColors.danger).padding(horizontal = 6.dp, vertical = 2.dp),
                    color = LivaColors.onAccent, fontSize = 10.sp, fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.width(6.dp))
                // Whole minutes, rounded down: now 20:25:40 with start 20:00 gives 25.
                Text(strings.liveSince((now - event.start) / 60_000L), color = LivaColors.textSecondary, fontSize = 11.sp)
            } else {
                // Start clock and minutes to go, rounded down: 90 s before the start gives 1.
                Text(clockOf(event.start) + "  " + strings.inTime((event.start - now) / 60_000L), color = LivaColors.textSecondary, fontSize = 11.sp)
            }
        }
        Spacer(Modifier.height(6.dp))
        Text(
            event.title, color = LivaColors.textPrimary, fontSize = if (compact) 14.sp else 16.sp, fontWeight = FontWeight.SemiBold,
            maxLines = 2, overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(4.dp))
        // Number of extra channels: with 3 options and selected 0, the line reads the channel
        // name, moreChannels(2) and (1/3).
        val more = event.options.size - 1
        // The line is clickable only when there is more than one channel.
        Text(
            channelName + if (more > 0) "  \u00b7 " + strings.moreChannels(more) + " (" + (selected + 1) + "/" + event.options.size + ")" else "",
            Modifier.then(if (more > 0) Modifier.clickable(onClick = onCycleChannel) else Modifier),
            color = LivaColors.textSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A live match offers watching; one that is not live offers setting or clearing a
            // reminder instead.
            if (live) GuideTextButton(strings.watch, primary = true, onClick = onWatch)
            else GuideTextButton(if (isReminded) strings.notifySet else strings.notifyMe, selected = isReminded, primary = true, onClick = onToggleReminder)
            // The ⇄ button cycles channels the same way as a click on the channel line.
            if (more > 0) GuideTextButton("\u21c4", primary = true, onClick = onCycleChannel)
        }
    }
}
