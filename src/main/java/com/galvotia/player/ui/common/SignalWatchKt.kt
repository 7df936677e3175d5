/*
 * Shows a "no signal" overlay and watches an ExoPlayer to decide when playback has failed, why it
 * failed, and when to reconnect. rememberSignalStatus creates a set of Compose states keyed to the
 * player. A player listener and the startTrouble and recovered helpers write to those states. A
 * polling watchdog reads them to detect stalls and end of stream and to decide when the loss
 * becomes visible. A retry effect reloads the stream with growing delays, and for account-limit
 * errors it first asks the provider how many slots are in use. A separate analytics listener only
 * writes playback diagnostics to ErrorJournal.
 */
package com.galvotia.player.ui.common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.SystemClock
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import com.galvotia.player.R
import com.galvotia.player.data.net.ConnectionCheck
import com.galvotia.player.data.net.ErrorJournal
import com.galvotia.player.data.net.SecureDns
import com.galvotia.player.data.settings.rememberAppSettings
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.delay

/**
 * The watchdog sets this reason when buffering outlasts the stall limit and no reason was set
 * before; friendlyReason matches the same literal to show the "not responding" text.
 */
const val SIGNAL_REASON_TIMEOUT = "LIVA_TIMEOUT"

/**
 * The watchdog sets this reason when the player reaches STATE_ENDED, treatEndAsLoss is on and no
 * earlier reason exists.
 */
const val SIGNAL_REASON_ENDED = "LIVA_ENDED"

/**
 * When this is the current reason, the reconnect loop returns at once; friendlyReason shows it
 * with the unsupported-format text.
 */
const val SIGNAL_REASON_DECODER = "LIVA_DECODER"

/**
 * Period of the watchdog poll; stall time grows by this amount on each buffering poll, so stalls
 * are measured in 500 ms steps.
 */
private const val POLL_MS = 500L

private const val STALL_TIMEOUT_MS = 8_000L

/**
 * Wait before attempt 0 of the reconnect loop, on both the probe path and the plain path.
 */
private const val FIRST_RETRY_MS = 1_500L

/**
 * Here this only serves as the not-found threshold: a not-found outage is shown as lost after 4 s.
 */
private const val RETRY_DELAY_MS = 4_000L

/**
 * Any outage still unresolved after this time is shown as lost, even while retries go on.
 */
private const val SHOW_LOST_AFTER_MS = 12_000L

/**
 * Minimum time each reconnect attempt gets before the next one; buffering with playWhenReady can
 * stretch it up to the 20 s cap.
 */
private const val ATTEMPT_WINDOW_MS = 10_000L

/**
 * Stall limit before a source first reaches READY; the limit used is the larger of this and the
 * stall setting, e.g. an 8 s setting gives 20 s at start and 8 s afterwards.
 */
private const val FIRST_START_TIMEOUT_MS = 20_000L

@Composable
fun NoSignalOverlay(language: AppLanguage, modifier: Modifier = Modifier, compact: Boolean = false, reason: String? = null) {
    val strings = signalStrings(language)
    val reasonText = reason?.let { friendlyReason(it, language) }
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(LivaColors.Background),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 18.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // The title doubles as the icon's content description, so accessibility services read
            // the same words that are shown.
            androidx.compose.material3.Icon(
                imageVector = signalWifiOff(),
                contentDescription = strings.title,
                modifier = Modifier.size(if (compact) 38.dp else 66.dp),
                tint = getSignalOrange(),
            )
            Spacer(Modifier.height(if (compact) 9.dp else 16.dp))
            Text(strings.title, color = getSignalOrange(), fontSize = if (compact) 13.sp else 24.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
            if (reasonText != null) {
                Spacer(Modifier.height(if (compact) 4.dp else 8.dp))
                Text(
                    reasonText,
                    color = getSignalOrangeLight(),
                    fontSize = if (compact) 9.sp else 13.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    lineHeight = if (compact) 11.sp else 16.sp,
                    maxLines = 3,
                )
            }
            Spacer(Modifier.height(if (compact) 6.dp else 12.dp))
            Text(strings.hint, color = getSignalHint(), fontSize = if (compact) 10.sp else 13.sp, textAlign = TextAlign.Center)
            if (!compact) {
                Spacer(Modifier.height(18.dp))
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = getSignalOrangeLight(), strokeWidth = 2.dp)
            }
        }
    }
}

private fun getSignalOrange(): Color = LivaColors.Accent

private fun getSignalOrangeLight(): Color = LivaColors.AccentLight

private fun getSignalHint(): Color = LivaColors.TextSecondary

/**
 * Holds the icon after its first build, so later recompositions reuse one ImageVector instead of
 * rebuilding the path each time.
 */
private var signalWifiOffIconCache: ImageVector? = null

private val SignalWifiOffIcon: ImageVector
    get() {
        val cached = signalWifiOffIconCache
        if (cached != null) return cached
        // Fixed 24-unit viewport filled black; the Icon tint replaces that colour when it is
        // drawn.
        val v = ImageVector.Builder(
            name = "Filled.SignalWifiOff",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).path(
            fill = SolidColor(Color.Black),
            pathFillType = PathFillType.NonZero,
        ) {
            moveTo(23.64f, 7.0f)
            curveToRelative(-0.45f, -0.34f, -4.93f, -4.0f, -11.64f, -4.0f)
            curveToRelative(-1.5f, 0.0f, -2.89f, 0.19f, -4.15f, 0.48f)
            lineTo(18.18f, 13.8f)
            lineTo(23.64f, 7.0f)
            close()
            moveTo(17.04f, 15.22f)
            lineTo(3.27f, 1.44f)
            lineTo(2.0f, 2.72f)
            lineToRelative(2.05f, 2.06f)
            curveTo(1.91f, 5.76f, 0.59f, 6.82f, 0.36f, 7.0f)
            lineToRelative(11.63f, 14.49f)
            lineToRelative(0.01f, 0.01f)
            lineToRelative(0.01f, -0.01f)
            lineToRelative(3.9f, -4.86f)
            lineToRelative(3.32f, 3.32f)
            lineToRelative(1.27f, -1.27f)
            lineToRelative(-3.46f, -3.46f)
            close()
        }.build()
        signalWifiOffIconCache = v
        return v
    }

private fun signalWifiOff(): ImageVector = SignalWifiOffIcon

/**
 * Title and hint are looked up from string resources in the given language each time this is
 * called.
 */
fun signalStrings(language: AppLanguage): SignalStrings =
    SignalStrings(
        title = language.tr(R.string.no_signal),
        hint = language.tr(R.string.reconnecting),
    )

fun friendlyReason(reason: String, language: AppLanguage): String {
    // Picks one of the given texts by language; the lookups below use string resources instead.
    fun t(fallback: String, turkish: String, english: String, german: String, spanish: String, polish: String): String =
        when (language) {
            AppLanguage.TURKISH -> turkish
            AppLanguage.ENGLISH -> english
            AppLanguage.GERMAN -> german
            AppLanguage.SPANISH -> spanish
            AppLanguage.POLISH -> polish
            else -> fallback
        }

    // The in-use code carries the provider count after the bar, e.g. the prefix plus "|2/2" passes
    // "2/2" as the format argument. The startsWith test guarantees a bar, so the substringAfter
    // default never applies.
    if (reason.startsWith("LIVA_INUSE|")) return language.tr(R.string.your_account_is_in_use_on_another_device, reason.substringAfter('|', reason))
    // Exact matches only. The decoder and format codes share one text. Any other code, including
    // the unknown result of describeError, gets the generic text.
    return when (reason) {
        "LIVA_TIMEOUT" -> language.tr(R.string.the_stream_is_not_responding)
        "LIVA_NET" -> language.tr(R.string.internet_connection_lost_or_too_slow)
        "LIVA_AUTH" -> language.tr(R.string.access_denied_by_the_server_this_account)
        "LIVA_BUSY" -> language.tr(R.string.connection_limit_reached_stop_playback)
        "LIVA_NOTFOUND" -> language.tr(R.string.this_content_is_no_longer_available)
        "LIVA_ENDED" -> language.tr(R.string.the_broadcast_has_stopped)
        "LIVA_DECODER" -> language.tr(R.string.format_not_supported_on_this_device)
        "LIVA_PROXY" -> language.tr(R.string.signal_proxy_407)
        "LIVA_FORMAT" -> language.tr(R.string.format_not_supported_on_this_device)
        "LIVA_REFUSED" -> language.tr(R.string.the_server_refused_playback)
        "LIVA_SERVER" -> language.tr(R.string.the_server_is_temporarily_unavailable)
        else -> language.tr(R.string.playback_is_not_possible_right_now)
    }
}

// Maps a playback error to one of the LIVA_* reason codes, preferring the HTTP status when there is one.
internal fun describeError(e: PlaybackException): String {
    // Walks the cause chain starting at e.cause, not at e itself, and takes the first
    // invalid-response exception at any depth, so an HTTP status outranks errorCode.
    val http = generateSequence(e.cause) { it.cause }
        .filterIsInstance<HttpDataSource.InvalidResponseCodeException>()
        .firstOrNull()
    // Specific error codes are tested before the ranges, e.g. 2005 gives not-found even though it
    // also lies in the 2000–2999 network range. Codes from 3000 through 4999 give format, and
    // anything outside the listed cases is unknown.
    if (http == null) {
        val code = e.errorCode
        return when {
            code == 2001 || code == 2002 || code == 1003 -> "LIVA_NET"
            code == 2005 -> "LIVA_NOTFOUND"
            code == 2006 || code == 2007 -> "LIVA_AUTH"
            code in 3000 until 5000 -> "LIVA_FORMAT"
            code in 2000 until 3000 -> "LIVA_NET"
            else -> "LIVA_UNKNOWN"
        }
    }
    // 509 is caught as busy before the ≥500 rule. Other statuses split at 500, e.g. 502 gives
    // server and 400 gives refused.
    return when (http.responseCode) {
        407 -> "LIVA_PROXY"
        401, 403 -> "LIVA_AUTH"
        404, 410 -> "LIVA_NOTFOUND"
        429, 458, 509 -> "LIVA_BUSY"
        else -> if (http.responseCode >= 500) "LIVA_SERVER" else "LIVA_REFUSED"
    }
}

// Reloads the current item: live or unbounded streams restart, others resume at the last position.
internal fun ExoPlayer.reconnect() {
    val item = currentMediaItem ?: return
    // A live item, an unknown duration or a non-positive duration restarts at the default
    // position. Otherwise playback resumes where it was, e.g. at 90 s of a one-hour file, with a
    // negative position clamped to 0.
    val restart = isCurrentMediaItemLive || duration == C.TIME_UNSET || duration <= 0L
    val position = currentPosition
    // stop() comes before setMediaItem, then prepare and playWhenReady bring the reloaded item
    // straight back to playing.
    stop()
    if (restart) {
        setMediaItem(item, true)
    } else {
        setMediaItem(item, if (position >= 0L) position else 0L)
    }
    prepare()
    playWhenReady = true
}

/**
 * Returns only the lost flag. No onRetry is passed, so every reconnect reloads the current item.
 */
@Composable
fun rememberSignalLost(
    player: ExoPlayer,
    treatEndAsLoss: Boolean = true,
    autoRetry: Boolean = true,
): Boolean = rememberSignalStatus(player, treatEndAsLoss, autoRetry).lost

@Composable
fun rememberSignalStatus(
    player: ExoPlayer,
    treatEndAsLoss: Boolean = true,
    autoRetry: Boolean = true,
    onRetry: (() -> Boolean)? = null,
): SignalStatus {
    // Keeps the newest onRetry without restarting the effects that call doReconnect.
    val latestReconnect = rememberUpdatedState(onRetry)
    // All watch state is keyed to the player; a new player starts from a clean state.
    // Held as states too, which SignalStatusListener and the trouble helpers below change.
    val lostState = remember(player) { mutableStateOf(false) }
    val reasonState = remember(player) { mutableStateOf<String?>(null) }
    val troubleState = remember(player) { mutableStateOf(false) }
    // elapsedRealtime at the first failure of the current outage; 0 until then.
    val troubleSinceState = remember(player) { mutableStateOf(0L) }
    // The retry loop reads this before and after each reconnect; any change ends the wait for that
    // attempt early.
    val errorTickState = remember(player) { mutableStateOf(0) }
    val troubleUriState = remember(player) { mutableStateOf<String?>(null) }
    // Counts outages on the same URI within 20 s of a stable recovery; it seeds the reconnect
    // attempt number, capped at 5.
    val streakState = remember(player) { mutableStateOf(0) }
    // Time of the last stable recovery; only recovered(true) sets it.
    val recoveredAtState = remember(player) { mutableStateOf(0L) }
    // "active/max" while the provider reports every slot taken; the returned status prefers it
    // over reason.
    val inUseState = remember(player) { mutableStateOf<String?>(null) }
    val itemUriState = remember(player) { mutableStateOf<String?>(null) }
    var lost by lostState
    var reason by reasonState
    var trouble by troubleState
    val troubleSince by troubleSinceState
    val errorTick by errorTickState
    val streak by streakState
    var inUse by inUseState
    // Throttles the in-use probe effect to one probe per 20 s while inUse is already set.
    var lastProbeAt by remember(player) { mutableStateOf(0L) }

    // The caller's handler may take over the reconnect; otherwise the current item is reloaded.
    fun doReconnect() {
        val retry = latestReconnect.value
        // A handler that returns true has handled the reconnect; false or no handler falls through
        // to reloading the item.
        if (retry != null && retry()) return
        player.reconnect()
    }

    // These local overloads bind the states, so the effects below pass only the reason or the
    // stable flag.
    fun startTrouble(override: String?) =
        startTrouble(player, reasonState, troubleState, troubleUriState, recoveredAtState, streakState, troubleSinceState, override)

    fun recovered(stable: Boolean = false) =
        recovered(troubleState, troubleSinceState, reasonState, recoveredAtState, lostState, inUseState, stable)

    // The last expression of a DisposableEffect must be a DisposableEffectResult, so
    // PlayerListenerRemoval is the disposal for this registration.
    DisposableEffect(player) {
        val listener = SignalStatusListener(
            player, reasonState, troubleState, troubleUriState, recoveredAtState, streakState,
            troubleSinceState, lostState, errorTickState, inUseState, itemUriState,
        )
        player.addListener(listener)
        PlayerListenerRemoval(player, listener)
    }

    // This listener only writes journal lines and changes no watch state.
    DisposableEffect(player) {
        val video = SignalVideoListener(player)
        player.addAnalyticsListener(video)
        onDispose { player.removeAnalyticsListener(video) }
    }

    val context = LocalContext.current
    var foreground by remember(player) { mutableStateOf(true) }

    // Walks the ContextWrapper chain to the first Activity that is also a LifecycleOwner. With
    // none found, foreground stays true and no observer is added.
    DisposableEffect(context, player) {
        var current: Context = context
        var owner: LifecycleOwner? = null
        while (current is ContextWrapper) {
            if (current is Activity && current is LifecycleOwner) {
                owner = current
                break
            }
            current = current.baseContext
        }
        val lifecycle = owner?.lifecycle ?: return@DisposableEffect onDispose { }
        // Seeds foreground from the current state, so a screen composed while stopped does not
        // start the watchdog or the retries.
        foreground = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    foreground = true
                }
                Lifecycle.Event.ON_STOP -> {
                    // Background audio keeps this player running, so keep watching it.
                    if (BackgroundAudio.INSTANCE.player === player && player.playWhenReady) return@LifecycleEventObserver
                    foreground = false
                    // Clears the outage as a non-stable stop. Because foreground is a key of the
                    // watchdog and retry effects, both are cancelled.
                    recovered()
                }
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }

    val settings = rememberAppSettings()
    // Floors the stall timeout at 2 s, e.g. a 500 ms setting becomes 2,000 ms.
    val stallMs = if (settings.stallTimeoutMs < 2_000) 2_000L else settings.stallTimeoutMs.toLong()
    // Retries need both the caller's flag and the user setting.
    val retryEnabled = autoRetry && settings.autoReconnect

    // Watchdog: detects stalls and end of stream, and decides when the loss is shown.
    LaunchedEffect(player, treatEndAsLoss, stallMs, retryEnabled, foreground) {
        // Each change of foreground restarts this effect with stall at zero and seenReady false.
        if (!foreground) return@LaunchedEffect
        var lastSource: String? = null
        var seenReady = false
        var stall = 0L
        while (true) {
            delay(POLL_MS)
            val state = player.playbackState
            val stalled = state == Player.STATE_BUFFERING && player.playWhenReady
            val uri = player.currentMediaItem?.localConfiguration?.uri?.toString()
            // A new URI resets seenReady, so each source gets the longer first-start limit again.
            if (uri != lastSource) { lastSource = uri; seenReady = false }
            if (state == Player.STATE_READY) seenReady = true
            // Counts only consecutive buffering polls with playWhenReady; any other poll,
            // including a paused buffer, resets the count.
            stall = if (stalled) stall + POLL_MS else 0L
            val limit = if (seenReady) stallMs else maxOf(stallMs, FIRST_START_TIMEOUT_MS)
            // End of stream takes precedence over a stall, and both branches keep any reason
            // already set.
            if (treatEndAsLoss && state == Player.STATE_ENDED) {
                startTrouble(reason ?: SIGNAL_REASON_ENDED)
            } else if (stall >= limit) {
                startTrouble(reason ?: SIGNAL_REASON_TIMEOUT)
                // Before the first READY, a timeout shows the loss at once and logs a single line,
                // since the lost check stops repeats. After READY, the loss waits for the rules
                // below.
                if (!seenReady && !lost) {
                    lost = true
                    ErrorJournal.log("START", "timeout ${limit / 1_000L} s ${reason ?: SIGNAL_REASON_TIMEOUT}")
                }
            } else if (player.isPlaying && (trouble || lost)) {
                // Playing again while in trouble or lost counts as a stable recovery and records
                // recoveredAt.
                recovered(true)
            }

            // Shows the loss at once without retries or on a proxy error, after 2.5 s for auth or
            // busy, after 4 s for not found, and after 12 s for anything else. E.g. a busy outage
            // with retries on shows at the first poll after 2.5 s, while a server error waits 12
            // s.
            if (trouble && !lost) {
                val downFor = SystemClock.elapsedRealtime() - troubleSince
                val real = reason == "LIVA_AUTH" || reason == "LIVA_BUSY"
                val showLostNow = !retryEnabled ||
                    reason == "LIVA_PROXY" ||
                    downFor >= SHOW_LOST_AFTER_MS ||
                    (real && downFor >= 2_500L) ||
                    (reason == "LIVA_NOTFOUND" && downFor >= RETRY_DELAY_MS)
                if (showLostNow) lost = true
            }
        }
    }

    // Reconnects once the secure DNS configuration changes after the first composition.
    val dnsTick = SecureDns.changeTick
    // Remembered per player, so the first run does nothing and only later DNS changes trigger a
    // reconnect.
    val firstDnsTick = remember(player) { dnsTick }
    LaunchedEffect(player, dnsTick) {
        if (autoRetry && dnsTick != firstDnsTick) {
            try {
                if (player.currentMediaItem != null) doReconnect()
            } catch (e: Throwable) {
            }
        }
    }

    // Reconnect loop while in trouble; for account limits it waits for the provider to free a slot.
    LaunchedEffect(player, trouble, retryEnabled, foreground) {
        // trouble is a key, so each new outage starts a fresh loop, and a recovery cancels the
        // running one.
        if (!retryEnabled || !trouble || !foreground) return@LaunchedEffect
        // Seeding from streak means repeated outages on one stream skip the short first delay and
        // start with longer waits.
        var attempt = minOf(streak, 5)
        var provider = "-"
        var refused = 0
        while (true) {
            // Proxy and decoder reasons end the retries until trouble or another key changes.
            if (reason == "LIVA_PROXY") {
                ErrorJournal.log("RECONNECT", "stop 407 proxy")
                return@LaunchedEffect
            }
            if (reason == SIGNAL_REASON_DECODER) return@LaunchedEffect
            val real = reason == "LIVA_AUTH" || reason == "LIVA_BUSY"
            val probe = ConnectionCheck.probe
            if (real && probe != null) {
                val probeStart = SystemClock.elapsedRealtime()
                while (true) {
                    // The first probe comes after 1.5 s, later probes every 3 s. A failed probe,
                    // null or thrown (runCatching), clears inUse and keeps waiting up to
                    // unknownWaitMs(attempt), then records "?". Full slots keep waiting up to 15 s
                    // from probeStart, then the loop goes on anyway.
                    delay(if (attempt == 0) FIRST_RETRY_MS else 3_000L)
                    val counts = runCatching { probe() }.getOrNull()
                    val waited = SystemClock.elapsedRealtime() - probeStart
                    if (counts == null) {
                        inUse = null
                        if (waited < unknownWaitMs(attempt)) continue
                        provider = "?"
                    } else {
                        val (active, max) = counts
                        provider = "$active/$max"
                        if (max > 0 && active >= max) {
                            inUse = provider
                            if (waited < 15_000L) continue
                        } else {
                            inUse = null
                        }
                    }
                    break
                }
                // The provider reports a free slot, yet the previous attempt still failed. refused
                // never resets inside this loop, e.g. the third such round adds 10 s, and the
                // fifth and later add 30 s each.
                if (inUse == null && provider != "?" && attempt > 0) {
                    refused++
                    // The provider reports a free slot but playback was still refused: back off.
                    val extra = when (refused) {
                        1 -> 0L
                        2 -> 5_000L
                        3 -> 10_000L
                        4 -> 20_000L
                        else -> 30_000L
                    }
                    if (extra > 0L) delay(extra)
                }
            } else {
                // Without a probe, or for other reasons: 1.5 s first, then growing waits for auth
                // or busy, and a flat 3 s otherwise.
                delay(
                    when {
                        attempt == 0 -> FIRST_RETRY_MS
                        real -> unknownWaitMs(attempt)
                        else -> 3_000L
                    }
                )
            }
            attempt++
            val tickAtReconnect = errorTick
            // Logs attempts 1 to 5 and then every fifth, e.g. 10 and 15, so long outages add few
            // journal lines.
            if (attempt <= 5 || attempt % 5 == 0) {
                val cause = reason ?: "?"
                ErrorJournal.log(
                    "RECONNECT",
                    "#$attempt $cause · fournisseur $provider" + (if (refused > 1) " · libre mais refusé ×$refused" else "")
                )
            }
            try {
                doReconnect()
            } catch (e: Throwable) {
            }
            // Checks every 250 ms. A new error or end of stream ends the wait; otherwise each
            // attempt waits at least 10 s, longer while buffering with playWhenReady, and never
            // past 20 s.
            val reconnectAt = SystemClock.elapsedRealtime()
            // Give the attempt time unless a new error arrives or the stream ends.
            while (true) {
                delay(250L)
                if (errorTick != tickAtReconnect || player.playbackState == Player.STATE_ENDED) break
                val since = SystemClock.elapsedRealtime() - reconnectAt
                val buffering = player.playbackState == Player.STATE_BUFFERING && player.playWhenReady
                if (!((since < ATTEMPT_WINDOW_MS || buffering) && since < 20_000L)) break
            }
        }
    }

    // Asks the provider whether the account is already in use elsewhere.
    LaunchedEffect(player, trouble, reason, foreground, retryEnabled) {
        val real = reason == "LIVA_AUTH" || reason == "LIVA_BUSY"
        if (!trouble || !real || !foreground || !retryEnabled) return@LaunchedEffect
        val probe = ConnectionCheck.probe ?: return@LaunchedEffect
        val now = SystemClock.elapsedRealtime()
        // Skips the probe when one ran within 20 s and the slots were full. A failed probe returns
        // without touching inUse.
        if (now - lastProbeAt < 20_000L && inUse != null) return@LaunchedEffect
        lastProbeAt = now
        val counts = runCatching { probe() }.getOrNull() ?: return@LaunchedEffect
        val (active, max) = counts
        inUse = if (max > 0 && active >= max) "$active/$max" else null
        if (inUse != null) ErrorJournal.log("INUSE", "$active/$max")
    }

    // In-use takes over the reason with its prefix and count, which friendlyReason recognises.
    return SignalStatus(lost, inUse?.let { "LIVA_INUSE|$it" } ?: reason)
}

// Starts or extends an outage; SignalStatusListener and rememberSignalStatus share it.
internal fun startTrouble(
    player: ExoPlayer,
    reasonState: MutableState<String?>,
    troubleState: MutableState<Boolean>,
    troubleUriState: MutableState<String?>,
    recoveredAtState: MutableState<Long>,
    streakState: MutableState<Int>,
    troubleSinceState: MutableState<Long>,
    override: String?,
) {
    var reason by reasonState
    var trouble by troubleState
    var troubleUri by troubleUriState
    val recoveredAt by recoveredAtState
    var streak by streakState
    var troubleSince by troubleSinceState
    // A non-null override replaces the reason even during an outage; null keeps the current one.
    if (override != null) reason = override
    // Only the first call of an outage sets the start time, URI and streak; later calls change
    // only the reason, so troubleSince stays at the first failure.
    if (!trouble) {
        val now = SystemClock.elapsedRealtime()
        val uri = player.currentMediaItem?.localConfiguration?.uri?.toString()
        // Repeated trouble on the same stream shortly after a recovery raises the streak.
        val countThisChannel = uri == troubleUri && now - recoveredAt < 20_000L
        // E.g. a failure on the same URI 8 s after a stable recovery raises the streak by 1, while
        // another URI or a 25 s gap resets it to 0. Before any recovery, recoveredAt is 0, so the
        // gap is large.
        streak = if (countThisChannel) streak + 1 else 0
        trouble = true
        troubleSince = now
        troubleUri = uri
    }
}

// Ends an outage; a stable recovery is logged as a resume, any other as a stop.
internal fun recovered(
    troubleState: MutableState<Boolean>,
    troubleSinceState: MutableState<Long>,
    reasonState: MutableState<String?>,
    recoveredAtState: MutableState<Long>,
    lostState: MutableState<Boolean>,
    inUseState: MutableState<String?>,
    stable: Boolean = false,
) {
    var trouble by troubleState
    val troubleSince by troubleSinceState
    var reason by reasonState
    var recoveredAt by recoveredAtState
    var lost by lostState
    var inUse by inUseState
    if (trouble && !stable) {
        // Whole seconds from integer division, e.g. 4,900 ms logs 4.
        val down = (SystemClock.elapsedRealtime() - troubleSince) / 1_000L
        ErrorJournal.log("RECONNECT", "arrêt après $down s (${reason ?: "?"}, autre chaîne ou app quittée)")
    }
    if (trouble && stable) {
        // Only a stable recovery sets recoveredAt, which startTrouble uses for the streak.
        recoveredAt = SystemClock.elapsedRealtime()
        val downFor = (recoveredAt - troubleSince) / 1_000L
        // Recoveries under 5 s are not logged.
        if (downFor >= 5L) ErrorJournal.log("RECONNECT", "reprise après $downFor s (${reason ?: "?"})")
    }
    // The clearing below runs even when no outage was active, so lost, reason and inUse are always
    // reset.
    trouble = false
    lost = false
    reason = null
    inUse = null
}

/**
 * Callers pass the attempt number here: 1 or less waits 3 s, 2 waits 5 s, 3 waits 8 s, 4 waits 12
 * s, and 5 or more wait 15 s.
 */
private fun unknownWaitMs(streak: Int): Long =
    when {
        streak <= 1 -> 3_000L
        streak == 2 -> 5_000L
        streak == 3 -> 8_000L
        streak == 4 -> 12_000L
        else -> 15_000L
    }

/**
 * Writes diagnostics only; health holds the last smoothness category, so a dropped-frames line is
 * written only when the category changes.
 */
private class SignalVideoListener(
    private val player: ExoPlayer,
) : AnalyticsListener {
    private var health: String = "?"
    private var droppedSinceLog = 0

    override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: PlaybackException) {
        val tag = when (error.errorCode) {
            androidx.media3.common.PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
            androidx.media3.common.PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT -> "RÉSEAU"
            androidx.media3.common.PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS -> {
                // Unlike describeError, this walk starts at the error itself.
                val code = generateSequence(error as Throwable?) { it.cause }
                    .filterIsInstance<androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException>()
                    .firstOrNull()?.responseCode ?: 0
                when (code) {
                    401, 403 -> "ACCÈS"
                    404 -> "INTROUVABLE"
                    429, 458, 509 -> "CONNEXIONS"
                    else -> "ERREUR"
                }
            }
            androidx.media3.common.PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED,
            androidx.media3.common.PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED -> "FORMAT"
            else -> "ERREUR"
        }
        ErrorJournal.log("FLUX", "$tag code=${error.errorCode} ${error.errorCodeName}")
    }

    override fun onLoadError(eventTime: AnalyticsListener.EventTime, loadEventInfo: androidx.media3.exoplayer.source.LoadEventInfo, mediaLoadData: androidx.media3.exoplayer.source.MediaLoadData, error: java.io.IOException, wasCanceled: Boolean) {
        // Cancelled loads are ignored, and errors without an HTTP status log code 0.
        if (wasCanceled) return
        val code = (error as? androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException)?.responseCode
        val kind = when (code) {
            401, 403 -> "ACCÈS"
            404 -> "INTROUVABLE"
            429, 458, 509 -> "CONNEXIONS"
            else -> "ERREUR"
        }
        ErrorJournal.log("HTTP", "$kind code=${code ?: 0} ${error.javaClass.simpleName} — ${mediaSource(loadEventInfo)}")
    }

    override fun onTracksChanged(eventTime: AnalyticsListener.EventTime, tracks: androidx.media3.common.Tracks) {
        // Takes the first video group and its highest-scoring format: 1,000,000 for HDR, plus the
        // pixel count, plus 100 per frame. E.g. 1920×1080 at 25 SDR scores 2,076,100, while
        // 1280×720 at 50 HDR scores 1,926,600, so the 1080p format is logged.
        val video = tracks.groups.firstOrNull { it.type == C.TRACK_TYPE_VIDEO }?.mediaTrackGroup?.let { g ->
            (0 until g.length).map { g.getFormat(it) }.maxByOrNull { f ->
                val hdr = f.colorInfo?.colorTransfer == C.COLOR_TRANSFER_ST2084 || f.colorInfo?.colorTransfer == C.COLOR_TRANSFER_HLG
                (if (hdr) 1_000_000 else 0) + f.pixelCount + (f.frameRate.toInt() * 100)
            }
        }
        if (video != null) {
            val hdr = if (video.colorInfo?.colorTransfer == C.COLOR_TRANSFER_ST2084 || video.colorInfo?.colorTransfer == C.COLOR_TRANSFER_HLG) " HDR" else ""
            ErrorJournal.log("FLUX", "${video.width}x${video.height}@${video.frameRate.toInt()}$hdr ${video.sampleMimeType ?: "?"} — ${mediaSource(null)}")
        }
    }

    override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {
        ErrorJournal.log("FLUX", "1re image — ${mediaSource(null)}")
        // Resetting health means the next dropped-frames event always writes a line.
        health = "?"
        droppedSinceLog = 0
    }

    override fun onVideoDecoderInitialized(eventTime: AnalyticsListener.EventTime, decoderName: String, initializedTimestampMs: Long, initializationDurationMs: Long) {
        ErrorJournal.log("FLUX", "décodeur: $decoderName")
    }

    override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {
        droppedSinceLog += droppedFrames
        // The drop rate is scaled to a per-second figure, e.g. 12 frames in 500 ms gives 24, which
        // is the heaviest category. When elapsedMs is 0, the raw count is used.
        val rate = if (elapsedMs > 0L) (droppedFrames * 1_000L / elapsedMs).toInt() else droppedFrames
        val next = when {
            rate >= 24 -> "saccadé"
            rate >= 2 -> "léger"
            else -> "fluide"
        }
        if (next != health) {
            health = next
            ErrorJournal.log("FLUX", "fluidité: $next ($droppedSinceLog images/s)")
            droppedSinceLog = 0
        }
    }
}

private fun mediaSource(load: androidx.media3.exoplayer.source.LoadEventInfo?): String {
    // With no load info or no URI the result is "HLS"; otherwise an .m3u8 suffix in any case gives
    // "HLS" and anything else gives "direct".
    val uri = load?.uri?.toString() ?: return "HLS"
    return if (uri.endsWith(".m3u8", ignoreCase = true)) "HLS" else "direct"
}
