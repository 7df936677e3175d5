/*
 * Shows programme reminders and keeps the guide fresh. ReminderHost polls every 15 s while the
 * lifecycle is resumed. Each pass it takes due entries out of the Reminders store, queues those
 * still airing and shows the first one in a ReminderDialog; on some passes it also reloads guide
 * channels, refreshes XMLTV data, rescans the guide and reschedules keyword alerts. Reminders
 * holds its list in a StateFlow mirrored as JSON in shared preferences, plus a map of fired ids
 * kept until each programme ends. GuideTextButton with rememberGuideConfirm is a focusable button
 * that fires on a click or on a confirm key released after its press.
 */
package com.galvotia.player.ui.live

import android.content.Context
import android.view.KeyEvent
import android.widget.Toast

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import com.galvotia.player.data.net.StreamGate
import com.galvotia.player.data.settings.MergedSources
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.xtream.EpgRepository
import com.galvotia.player.data.xtream.SourceKey
import com.galvotia.player.data.xtream.XtreamEpgProgram
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.ui.common.HideSystemBarsInDialog
import com.galvotia.player.ui.theme.LivaColors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

@Composable
internal fun GuideTextButton(
    text: String,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    focused: Boolean = false,
    primary: Boolean = false,
    focusRequester: FocusRequester? = null,
    onClick: () -> Unit,
) {
    // Despite its name, hovered follows keyboard or D-pad focus through onFocusChanged, not
    // pointer hover, and it outranks the caller's focused and selected flags.
    var hovered by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    val colors = LivaColors
    // Real focus gives accentLight, the caller's focused or selected flag gives accent, and
    // anything else gives surface; the text colour follows the same order.
    val bg = when {
        hovered -> colors.accentLight
        focused || selected -> colors.accent
        else -> colors.surface
    }
    val fg = when {
        hovered -> colors.onAccent
        focused || selected -> colors.onAccent
        else -> colors.textPrimary
    }
    // A primary button is the smaller one: 12 sp text with 12/7 dp padding, against 13 sp with
    // 16/10 dp.
    val fontSize = if (primary) 12.sp else 13.sp
    // Padding comes last so the clipped background, border and click area take in the padded text;
    // confirm keys go through rememberGuideConfirm and pointer clicks through clickable, both
    // calling onClick.
    Text(
        text = text,
        modifier = modifier
            .clip(shape)
            .background(bg)
            .border(
                if (hovered) 2.dp else 1.dp,
                if (hovered) colors.textPrimary.copy(alpha = 0.7f) else colors.border,
                shape,
            )
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { hovered = it.isFocused }
            .onKeyEvent(rememberGuideConfirm(onClick))
            .clickable(onClick = onClick)
            .padding(
                horizontal = if (primary) 12.dp else 16.dp,
                vertical = if (primary) 7.dp else 10.dp,
            ),
        color = fg,
        fontSize = fontSize,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
    )
}

@Composable
private fun ReminderDialog(
    reminder: ProgramReminder,
    strings: GuideStrings,
    onOpenChannel: () -> Unit,
    onClose: () -> Unit,
) {
    // Whole minutes since the start, by integer division, so the value is negative before the
    // start; 150 s after it gives 2 and the started message, 90 s gives 1 and the starting message
    // with the start clock.
    val minutesIn = (System.currentTimeMillis() - reminder.start) / 60_000
    val locale = strings.language.locale
    val clock = clockOf(reminder.start)
    val message = if (minutesIn >= 2) {
        if (reminder.sport) strings.matchStarted(reminder.title, strings.duration(minutesIn))
        else strings.programStarted(reminder.title, strings.duration(minutesIn))
    } else {
        if (reminder.sport) strings.matchStarting(reminder.title.uppercase(locale), clock)
        else strings.programStarting(reminder.title.uppercase(locale), clock)
    }
    // Retry focusing the open button until requestFocus succeeds
    // (up to 8 attempts, 60 ms apart).
    val openFocus = remember { FocusRequester() }
    // Keyed on the reminder id so the focus retries start again when the next queued reminder
    // replaces this one.
    LaunchedEffect(reminder.id) {
        repeat(8) {
            // runCatching counts a thrown requestFocus as a failed try; the first success ends the
            // effect.
            if (runCatching { openFocus.requestFocus() }.isSuccess) return@LaunchedEffect
            kotlinx.coroutines.delay(60)
        }
    }
    // Without the platform default width, the column's own rule applies: 88% of the window, but
    // never wider than 460 dp.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        HideSystemBarsInDialog()
        val colors = LivaColors
        Column(
            modifier = Modifier
                .widthIn(max = 460.dp)
                .fillMaxWidth(0.88f)
                .clip(RoundedCornerShape(16.dp))
                .background(colors.surfaceDeep)
                .border(1.dp, colors.border, RoundedCornerShape(16.dp))
                .padding(18.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Filled.Notifications,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = colors.accent,
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = reminder.channelName.uppercase(locale),
                    color = colors.accent,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            Spacer(Modifier.size(10.dp))
            Text(
                text = message,
                color = colors.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 21.sp,
            )
            Spacer(Modifier.size(18.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The open button is drawn as selected and bound to openFocus, so it is the
                // default target for confirm keys.
                GuideTextButton(
                    text = strings.openChannel,
                    selected = true,
                    focusRequester = openFocus,
                    onClick = onOpenChannel,
                )
                Spacer(Modifier.width(10.dp))
                // Close, like a dismiss request, calls onClose, which in ReminderHost only drops
                // the head of the queue.
                GuideTextButton(
                    text = strings.close,
                    onClick = onClose,
                )
            }
        }
    }
}

/**
 * Shows due program reminders as dialogs and, while [lifecycle] is
 * resumed, periodically refreshes the guide and keyword alerts.
 */
@Composable
fun ReminderHost(
    language: AppLanguage,
    lifecycle: Lifecycle,
    onSelect: (channelId: Int) -> Unit,
) {
    val context = LocalContext.current
    val strings = guideStrings(language)
    // Seeded from the current state, so a host composed while already resumed starts polling
    // without waiting for ON_RESUME.
    var resumed by remember { mutableStateOf(lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) }
    // Keyed on lifecycle: a new lifecycle removes the old observer before adding one to the new
    // one.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> resumed = true
                Lifecycle.Event.ON_PAUSE -> resumed = false
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }
    // Due reminders waiting to be shown, oldest first.
    var queue by remember { mutableStateOf<List<ProgramReminder>>(emptyList()) }
    // Only the head of the queue is shown; dropping it puts the next reminder on screen at the
    // next composition.
    val current = queue.firstOrNull()

    // The polling loop only runs while the app is resumed.
    LaunchedEffect(resumed) {
        if (!resumed) return@LaunchedEffect
        Reminders.ensure(context)
        KeywordAlerts.ensure(context)
        // Guide refresh: first allowed 20 s after start, then every 15 min
        // with keyword alerts (30 min without). While streaming it is
        // skipped until 3 h have passed since the last refresh.
        val alertScanInitialDelayMs = 20_000L
        val streamingHardDeferMs = 3 * 60 * 60 * 1_000L
        val firstAlertScan = System.currentTimeMillis() + alertScanInitialDelayMs
        var lastAlertScan = 0L
        while (true) {
            val now = System.currentTimeMillis()
            // Read on every pass, so adding or removing keyword alerts changes the interval
            // without restarting the loop.
            val hasAlerts = KeywordAlerts.state.value.isNotEmpty()
            val interval = if (hasAlerts) {
                15 * 60 * 1_000L
            } else {
                30 * 60 * 1_000L
            }
            // Before the first refresh the deferral is measured from the first allowed time; after
            // it, from the last refresh.
            val baseline = if (lastAlertScan == 0L) firstAlertScan else lastAlertScan
            // For example, with a refresh at T and a stream playing, a pass at T+20 min is
            // deferred, while a pass after T+3 h refreshes even during playback.
            val hardDefer = StreamGate.isStreaming && now - baseline <= streamingHardDeferMs
            // With lastAlertScan still 0, the interval test always passes, so only the 20 s wait
            // and the streaming deferral hold back the first refresh.
            if (now >= firstAlertScan && now - lastAlertScan > interval && !hardDefer) {
                // Any failure is swallowed, and lastAlertScan is still set below, so a failed
                // refresh waits a full interval before the next try.
                runCatching {
                    withContext(Dispatchers.IO) {
                        val snapshot = GuideChannels.load(context)
                        // XMLTV loading runs only when the snapshot has an api and is wrapped on
                        // its own, so its failure does not stop the guide scan.
                        snapshot.api?.let { api ->
                            runCatching {
                                EpgRepository.ensureXmlTv(
                                    context = context,
                                    api = api,
                                    channels = snapshot.channels,
                                )
                            }
                        }
                        GuideScanner.scan(
                            context,
                            snapshot,
                            force = true,
                        )
                        // hasAlerts was read before this block, so alerts created during the
                        // refresh are scheduled on a later pass.
                        if (hasAlerts) {
                            KeywordAlerts.schedule(context, snapshot.channels)
                        }
                    }
                }
                lastAlertScan = now
            }
            // Due reminders are consumed from storage; those still running
            // and not already playing are queued for the dialog.
            val due = Reminders.state.value
                .filter { now >= it.start }
            if (due.isNotEmpty()) {
                val newItems = ArrayList<ProgramReminder>()
                for (r in due) {
                    // Every due reminder is consumed, so those that ended or are already playing
                    // are dropped without a dialog.
                    Reminders.consume(context, r.id)
                    // The playing check compares the account and real stream id, so a merged
                    // virtual channel still matches its source.
                    val isOpenNow = NowPlaying.liveKey == SourceKey.of(r.accountId, r.realStreamId)
                    if (now < r.end && !isOpenNow) {
                        newItems += r
                    }
                }
                if (newItems.isNotEmpty()) {
                    // De-duplicate by ID.
                    queue = (queue + newItems).distinctBy { it.id }
                }
            }
            // The 15 s pause also sets how late after its start a reminder dialog can appear.
            kotlinx.coroutines.delay(15_000)
        }
    }

    if (current != null) {
        // Opening drops the dialog first, so it closes whether or not the channel can be found.
        ReminderDialog(
            reminder = current,
            strings = strings,
            onOpenChannel = {
                queue = queue.drop(1)
                val active = PlaylistAccounts.activeId(context)
                val targetVirtualId = if (current.accountId == active) {
                    // For the active account the stored real stream id is used as the selection id
                    // directly.
                    current.realStreamId
                } else {
                    val accounts = PlaylistAccounts.list(context)
                    // An account that no longer exists yields null and leads to the toast.
                    if (!accounts.any { it.id == current.accountId }) {
                        null
                    } else {
                        // Checked first because toggle would otherwise deselect a source that is
                        // already merged.
                        if (!MergedSources.isSelected(context, current.accountId)) {
                            MergedSources.toggle(context, current.accountId)
                        }
                        // With the account's source merged in, its real stream is mapped to the
                        // virtual id used by onSelect.
                        MergedLive.virtualIdFor(context, current.accountId, current.realStreamId)
                    }
                }
                if (targetVirtualId != null) {
                    onSelect(targetVirtualId)
                } else {
                    Toast.makeText(
                        context,
                        strings.channelUnavailable,
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            },
            onClose = { queue = queue.drop(1) },
        )
    }
}

/**
 * Key handler for confirm keys (D-pad center, Enter, numpad Enter).
 * Those keys are always consumed; [onConfirm] fires on
 * [KeyEvent.ACTION_UP] only when the matching first
 * [KeyEvent.ACTION_DOWN] was seen.
 */
@Composable
fun rememberGuideConfirm(onConfirm: () -> Unit): (ComposeKeyEvent) -> Boolean {
    // A remembered one-slot array keeps the down flag across handler calls without causing
    // recomposition.
    val downSeen = remember { booleanArrayOf(false) }
    // The handler is remembered once, so it reads the newest onConfirm through this state and
    // never a stale lambda.
    val latest = androidx.compose.runtime.rememberUpdatedState(onConfirm)
    return remember {
        handler@{ keyEvent: ComposeKeyEvent ->
            val event = keyEvent.nativeKeyEvent
            val isConfirm = event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                event.keyCode == KeyEvent.KEYCODE_ENTER ||
                event.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
            if (!isConfirm) return@handler false
            when (event.action) {
                KeyEvent.ACTION_DOWN -> {
                    // Auto-repeat downs from a held key leave the flag as it is; only the first
                    // press arms it.
                    if (event.repeatCount == 0) downSeen[0] = true
                }
                // An up with no armed down, such as a press that began on another element, fires
                // nothing but is still consumed.
                KeyEvent.ACTION_UP -> {
                    if (downSeen[0]) {
                        downSeen[0] = false
                        latest.value()
                    }
                }
            }
            // Any other action of a confirm key is also reported as handled.
            true
        }
    }
}

/**
 * Programme reminders, kept in the preferences as JSON. [ReminderHost] consumes the due ones and
 * shows them; a consumed id is remembered as fired (until its programme ends) so a keyword alert
 * does not add it again.
 */
object Reminders {
    private const val PREFS = "galvotia_preferences"
    private const val K_LIST = "guide_reminders"
    private const val K_FIRED = "guide_reminders_fired"

    /**
     * Callers read the list through state, which is kept sorted by start; changes go through save.
     */
    private val _state = MutableStateFlow<List<ProgramReminder>>(emptyList())
    val state: StateFlow<List<ProgramReminder>> = _state.asStateFlow()

    // Fired ids with the end of their programme.
    private val fired = java.util.concurrent.ConcurrentHashMap<String, Long>()
    /**
     * Volatile, so the quick check in ensure sees a load finished on another thread; Synchronized
     * keeps two loads from overlapping.
     */
    @Volatile private var loaded = false

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, 0)

    /** Loads the saved reminders once; unreadable data gives none. */
    @Synchronized
    fun ensure(context: Context) {
        if (loaded) return
        val now = System.currentTimeMillis()
        val list = runCatching {
            // A missing key gives an empty array; if any entry lacks an id, the whole list is read
            // as empty.
            val array = JSONArray(prefs(context).getString(K_LIST, "[]") ?: "[]")
            (0 until array.length()).map { i ->
                val o = array.getJSONObject(i)
                // Only id is required; the other fields fall back to an empty string, 0 or false.
                ProgramReminder(
                    o.getString("id"), o.optString("account"), o.optInt("stream"), o.optString("channel"),
                    o.optString("title"), o.optLong("start"), o.optLong("end"), o.optBoolean("sport"),
                )
            }
        }.getOrDefault(emptyList())
        runCatching {
            val o = JSONObject(prefs(context).getString(K_FIRED, "{}") ?: "{}")
            // Fired entries whose programme has already ended are dropped here, and a bad fired
            // map leaves fired unchanged.
            for (id in o.keys()) if (o.getLong(id) > now) fired[id] = o.getLong(id)
        }
        _state.value = list.sortedBy { it.start }
        // Marked loaded only after the state is set, so no caller sees loaded while the list is
        // still empty.
        loaded = true
    }

    /** The reminder of [program] on [channel]; a merged channel is kept under its own account and stream. */
    fun build(context: Context, channel: XtreamLiveChannel, program: XtreamEpgProgram, airingOnly: Boolean): ProgramReminder {
        // A merged channel is stored under its real account and stream; otherwise the active
        // account, or an empty string, with the channel's own stream.
        val merged = MergedLive.resolve(channel.streamId)
        val account = merged?.account?.id ?: PlaylistAccounts.activeId(context).orEmpty()
        val stream = merged?.real?.streamId ?: channel.streamId
        val start = program.realStart()
        // The id joins account, stream and start, e.g. account a1, stream 42, start 1000 gives
        // "a1:42:1000", so the same programme always gives the same id; airingOnly is stored as
        // the sport flag.
        return ProgramReminder(
            "$account:$stream:$start", account, stream, channel.name, program.title.trim(), start, program.realEnd(),
            airingOnly,
        )
    }

    fun wasFired(id: String): Boolean = fired.containsKey(id)

    fun add(context: Context, reminder: ProgramReminder) {
        ensure(context)
        // An id that is already present is ignored and nothing is written.
        if (_state.value.any { it.id == reminder.id }) return
        save(context, (_state.value + reminder).sortedBy { it.start })
    }

    /** Adds [reminder], or removes it when already set; true when it was added. */
    fun toggle(context: Context, reminder: ProgramReminder): Boolean {
        ensure(context)
        val present = _state.value.any { it.id == reminder.id }
        // toggle returns true only when the reminder was absent and add was called.
        if (present) save(context, _state.value.filter { it.id != reminder.id }) else add(context, reminder)
        return !present
    }

    /** Drops a due reminder and remembers it as fired. */
    fun consume(context: Context, id: String) {
        ensure(context)
        // An unknown id is ignored and leaves the fired map unchanged.
        val reminder = _state.value.firstOrNull { it.id == id } ?: return
        // Kept until the programme's end, so a keyword alert cannot add the same programme again
        // while it airs.
        fired[id] = reminder.end
        save(context, _state.value.filter { it.id != id })
    }

    /**
     * The in-memory state changes first; both the list and the fired map are then written
     * together, and apply saves them in the background.
     */
    private fun save(context: Context, list: List<ProgramReminder>) {
        _state.value = list
        val array = JSONArray()
        for (r in list) {
            array.put(
                JSONObject().put("id", r.id).put("account", r.accountId).put("stream", r.realStreamId)
                    .put("channel", r.channelName).put("title", r.title).put("start", r.start).put("end", r.end)
                    .put("sport", r.sport)
            )
        }
        val firedJson = JSONObject()
        for ((id, end) in fired) firedJson.put(id, end)
        prefs(context).edit().putString(K_LIST, array.toString()).putString(K_FIRED, firedJson.toString()).apply()
    }
}
