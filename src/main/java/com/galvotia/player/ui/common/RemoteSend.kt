/*
 * Builds the relay dialogs for sending a saved playlist account to another device by MAC, showing
 * this device's MAC, and receiving playlists. SendToDeviceDialog keeps its state in remembered
 * holders and passes them to sendToDeviceAndUpdate; once that sets sentId, a keyed effect polls
 * the message status. LivaMacInfo raises RemoteRelay.macWatchers while it is shown with watch set,
 * and RemoteInboxHost reads that count and RemoteRelay.inboxNudge to decide when to fetch.
 * Incoming items queue in the host, and one dialog at a time offers accept or decline. Accepting
 * goes through acceptIncoming, which saves the account before answering the relay.
 */
package com.galvotia.player.ui.common

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.galvotia.player.R
import com.galvotia.player.data.settings.PlaylistAccount
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.xtream.M3uSource
import com.galvotia.player.data.xtream.StalkerSource
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.theme.LivaColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Every install's relay MAC starts with these three bytes (StalkerSource.deviceMac); the user types the rest. */
private const val MAC_PREFIX = "00:1A:79:"

/** The relay texts, in the order of the RemoteTexts constructor. */
internal fun remoteTexts(language: AppLanguage) = RemoteTexts(
    tr(language, R.string.remote_mac_label),
    tr(language, R.string.remote_mac_hint),
    tr(language, R.string.remote_send),
    tr(language, R.string.remote_send_title),
    tr(language, R.string.remote_target_mac),
    tr(language, R.string.remote_send_hint),
    tr(language, R.string.remote_status_sending),
    tr(language, R.string.remote_status_waiting),
    tr(language, R.string.remote_status_delivered),
    tr(language, R.string.remote_status_accepted),
    tr(language, R.string.remote_status_refused),
    tr(language, R.string.remote_status_expired),
    tr(language, R.string.remote_error_unknown),
    tr(language, R.string.remote_error_bad_mac),
    tr(language, R.string.remote_error_self),
    tr(language, R.string.remote_error_file),
    tr(language, R.string.remote_error_too_many),
    tr(language, R.string.remote_error_network),
    tr(language, R.string.remote_error_not_configured),
    tr(language, R.string.cloud_feature_disabled),
    tr(language, R.string.remote_quota_reached),
    tr(language, R.string.remote_quota_left),
    tr(language, R.string.close),
    tr(language, R.string.remote_incoming_title),
    tr(language, R.string.remote_incoming_from),
    tr(language, R.string.remote_accept),
    tr(language, R.string.remote_decline),
)

/** The message shown for a failed send. */
internal fun errorText(texts: RemoteTexts, error: RemoteRelay.SendError): String = when (error) {
    // The when is an expression over the enum, so adding a SendError value without a branch here
    // stops compilation.
    RemoteRelay.SendError.QUOTA -> texts.quotaReached
    RemoteRelay.SendError.DISABLED -> texts.disabled
    RemoteRelay.SendError.NOT_CONFIGURED -> texts.notConfigured
    RemoteRelay.SendError.BAD_MAC -> texts.badMac
    RemoteRelay.SendError.SELF -> texts.self
    RemoteRelay.SendError.UNKNOWN_DEVICE -> texts.unknown
    RemoteRelay.SendError.FILE_SOURCE -> texts.file
    RemoteRelay.SendError.TOO_MANY -> texts.tooMany
    RemoteRelay.SendError.NETWORK -> texts.network
}

/** Label of the target MAC field. */
@Composable
internal fun TargetMacText(texts: RemoteTexts) {
    Text(texts.targetMac)
}

/**
 * Sends [account] to the device whose MAC the user types, through the relay: shows the daily
 * quota, then follows the message until the other device accepts, refuses or it expires.
 */
@Composable
fun SendToDeviceDialog(language: AppLanguage, account: PlaylistAccount, onDismiss: () -> Unit) {
    val app = LocalContext.current.applicationContext
    val texts = remoteTexts(language)
    val scope = rememberCoroutineScope()
    // Holds only the part after MAC_PREFIX, at most six cleaned characters; the prefix is joined
    // to it when sending.
    var mac by remember { mutableStateOf("") }
    // These holders are handed to sendToDeviceAndUpdate, which updates them from the coroutine;
    // sentId stays null until a send yields a message id.
    val status = remember { mutableStateOf("") }
    val sentId = remember { mutableStateOf<String?>(null) }
    val quota = remember { mutableStateOf<RemoteRelay.Quota?>(null) }
    val statusError = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }

    // Runs once when the dialog enters composition; until it returns, quota is null, and a null
    // quota does not block sending.
    LaunchedEffect(Unit) { quota.value = withContext(Dispatchers.IO) { fetchQuota(app) } }
    // Keyed on sentId, so the effect restarts for each new id and returns at once while the id is
    // null.
    LaunchedEffect(sentId.value) {
        val id = sentId.value ?: return@LaunchedEffect
        while (true) {
            // Each check waits five seconds first. A delivered status only updates the text and
            // keeps polling; accepted, refused and expired clear busy and end the loop. Any other
            // result leaves the status as it is and polls again. Leaving the dialog cancels the
            // loop.
            delay(5_000)
            when (withContext(Dispatchers.IO) { fetchStatus(id) }) {
                "delivered" -> status.value = texts.delivered
                "accepted" -> { status.value = texts.accepted; busy.value = false; return@LaunchedEffect }
                "refused" -> { status.value = texts.refused; statusError.value = true; busy.value = false; return@LaunchedEffect }
                "expired" -> { status.value = texts.expired; statusError.value = true; busy.value = false; return@LaunchedEffect }
            }
        }
    }

    val q = quota.value
    // Example: six characters typed, not busy, quota 3 left gives true; remaining 0 gives false; a
    // null quota gives true, because null != 0.
    val canSend = mac.length == 6 && !busy.value && q?.remaining != 0
    Dialog(onDismissRequest = onDismiss) {
        HideSystemBarsInDialog()
        RelayCard {
            Text(texts.sendTitle, color = LivaColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(4.dp))
            Text(account.label, color = LivaColors.accent, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(4.dp))
            Text(texts.sendHint, color = LivaColors.textSecondary, fontSize = 12.sp)
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(
                value = mac,
                onValueChange = { mac = MacInput.clean(it).take(6) },
                modifier = Modifier.fillMaxWidth(),
                label = { TargetMacText(texts) },
                prefix = { Text(MAC_PREFIX, color = LivaColors.textSecondary, fontSize = 16.sp) },
                placeholder = { Text("B3:4F:0C", color = LivaColors.textMuted, fontSize = 16.sp) },
                supportingText = { Text(texts.macHint, fontSize = 11.sp) },
                visualTransformation = MacInput.transformation,
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                singleLine = true,
                enabled = !busy.value,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = LivaColors.textPrimary,
                    unfocusedTextColor = LivaColors.textPrimary,
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    focusedBorderColor = LivaColors.accent,
                    unfocusedBorderColor = LivaColors.border,
                    focusedLabelColor = LivaColors.accent,
                    unfocusedLabelColor = LivaColors.textSecondary,
                ),
            )
            if (q != null) {
                Text(
                    if (q.remaining == 0) texts.quotaReached else "${texts.quotaLeft}: ${q.remaining}/${q.limit}",
                    color = if (q.remaining == 0) LivaColors.danger else LivaColors.textMuted,
                    fontSize = 12.sp,
                )
            }
            if (status.value.isNotEmpty()) {
                Spacer(Modifier.height(6.dp))
                Text(status.value, color = if (statusError.value) LivaColors.danger else LivaColors.textSecondary, fontSize = 13.sp)
            }
            Spacer(Modifier.height(14.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End)) {
                RelayButton(texts.close, false, onDismiss)
                RelayButton(texts.send, canSend) {
                    // RelayButton stays clickable even when not primary, so the handler checks
                    // canSend again itself.
                    if (!canSend) return@RelayButton
                    // Setting busy before the launch disables the field and, on the next
                    // recomposition, makes canSend false.
                    busy.value = true
                    statusError.value = false
                    status.value = texts.sending
                    scope.launch {
                        // The full target MAC is MAC_PREFIX followed by the typed part.
                        sendToDeviceAndUpdate(texts, app, account, MAC_PREFIX + mac, status, sentId, quota, statusError, busy)
                    }
                }
            }
        }
    }
}

/**
 * This device's relay MAC, the address other devices send playlists to. While [watch] holds it on
 * screen, the device is registered with the relay and the inbox is polled every POLL_MS.
 * [copyable] copies it on a click.
 */
@Composable
fun LivaMacInfo(language: AppLanguage, watch: Boolean, modifier: Modifier = Modifier, large: Boolean = false, copyable: Boolean = true) {
    val context = LocalContext.current
    val app = context.applicationContext
    val texts = remoteTexts(language)
    // Read once and kept across recompositions.
    val mac = remember { RemoteRelay.myMac(app) }
    // Both effects are keyed on Unit, so the count is raised and the inbox registration runs once
    // each time watch turns the block on.
    if (watch) {
        DisposableEffect(Unit) {
            // RemoteInboxHost reads this count to choose POLL_MS over IDLE_POLL_MS; the returned
            // disposable runs when this block leaves composition.
            RemoteRelay.macWatchers += 1
            MacWatcherDisposable()
        }
        LaunchedEffect(Unit) { withContext(Dispatchers.IO) { registerRelayForInbox(app) } }
    }
    Row(
        modifier
            .clip(RoundedCornerShape(10.dp))
            .clickable(enabled = copyable) {
                (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                    .setPrimaryClip(ClipData.newPlainText(texts.macLabel, mac))
                Toast.makeText(context, tr(language, R.string.mac_copied), Toast.LENGTH_SHORT).show()
            }
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("${texts.macLabel}: ", color = LivaColors.textMuted, fontSize = if (large) 15.sp else 12.sp)
        Text(
            mac,
            color = LivaColors.textPrimary,
            fontSize = if (large) 17.sp else 13.sp,
            fontFamily = FontFamily.Monospace,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Fetches the relay inbox (every POLL_MS while a MAC is watched, else every IDLE_POLL_MS, and at
 * once on an inbox nudge) and asks about each playlist received: accepted ones are added.
 */
@Composable
fun RemoteInboxHost(language: AppLanguage) {
    val app = LocalContext.current.applicationContext
    val scope = rememberCoroutineScope()
    val inbox = remember { mutableStateListOf<RemoteRelay.Incoming>() }
    // Messages answered here, kept out until the relay stops listing them.
    val answered = remember { mutableSetOf<String>() }
    LaunchedEffect(Unit) {
        // fetchedAt starting at 0 makes the elapsed time exceed any interval, so the first pass
        // always fetches.
        var nudge = -1
        var fetchedAt = 0L
        while (true) {
            // The interval is chosen again on every pass, so a watched MAC appearing or going away
            // changes the rate within about a second.
            val every = if (RemoteRelay.macWatchers > 0) RemoteRelay.POLL_MS else RemoteRelay.IDLE_POLL_MS
            // Fetches when the nudge counter has moved since the last fetch, or when the interval
            // has passed since it; otherwise the loop only sleeps.
            if (nudge != RemoteRelay.inboxNudge || System.currentTimeMillis() - fetchedAt >= every) {
                nudge = RemoteRelay.inboxNudge
                fetchedAt = System.currentTimeMillis()
                val fresh = withContext(Dispatchers.IO) { fetchFreshInbox(app) }
                // Skips ids already answered and ids already queued, so a message the relay lists
                // again is neither shown twice nor asked again.
                inbox.addAll(fresh.filter { m -> m.id !in answered && inbox.none { it.id == m.id } })
            }
            // The one-second tick bounds how late a nudge or an elapsed interval is noticed.
            delay(1_000)
        }
    }
    // Only the head of the queue is shown; with an empty queue nothing is drawn, and removing the
    // head lets the next one show on recomposition.
    val incoming = inbox.firstOrNull() ?: return
    val texts = remoteTexts(language)
    val c = incoming.credentials
    // Back and outside taps are ignored, so only the two buttons can take an item off the queue.
    Dialog(onDismissRequest = {}, properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)) {
        HideSystemBarsInDialog()
        RelayCard {
            Text(texts.incomingTitle, color = LivaColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            if (incoming.from.isNotBlank()) {
                Spacer(Modifier.height(4.dp))
                Text("${texts.incomingFrom}: ${incoming.from}", color = LivaColors.textSecondary, fontSize = 13.sp)
            }
            Spacer(Modifier.height(10.dp))
            // Falls back to the URL when the sent name is blank.
            Text(c.name.ifBlank { c.url }, color = LivaColors.accent, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            // The URL line is shown only when no M3U bytes came with the message.
            if (incoming.m3u == null) Text(c.url, color = LivaColors.textMuted, fontSize = 12.sp, maxLines = 2)
            Spacer(Modifier.height(14.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End)) {
                RelayButton(texts.decline, false) {
                    // The id goes into answered before removal, so a fetch that still lists it
                    // does not queue it again; nothing here ever removes ids from this set.
                    answered += incoming.id
                    inbox.remove(incoming)
                    // The answer runs on the host's scope on the IO dispatcher, apart from the
                    // queue update.
                    scope.launch(Dispatchers.IO) { RemoteRelay.answer(app, incoming.id, false) }
                }
                RelayButton(texts.accept, true) {
                    answered += incoming.id
                    inbox.remove(incoming)
                    scope.launch(Dispatchers.IO) { acceptIncoming(app, incoming) }
                }
            }
        }
    }
}

/** Saves a received playlist the way the login screen saves that kind, presets its categories and tells the sender. */
private suspend fun acceptIncoming(context: Context, incoming: RemoteRelay.Incoming) {
    val c = incoming.credentials
    val bytes = incoming.m3u
    val (server, user, pass) = when {
        // When import gives null, the relay gets a refusal and nothing is saved.
        bytes != null -> Triple(importFetchedBytes(context, bytes) ?: return RemoteRelay.answer(context, incoming.id, false), "m3u", "m3u")
        // For stalker, the sent user value is both passed to forPortal and normalized as the
        // account's MAC, with the fixed password "stalker".
        c.type == "stalker" -> Triple(StalkerSource.forPortal(c.url, c.user), StalkerSource.normalizeMac(c.user), "stalker")
        c.type == "m3u" -> Triple(M3uSource.forUrl(c.url), "m3u", "m3u")
        else -> Triple(c.url, c.user, c.pass)
    }
    // The accepted answer is sent only after the account is added and categories are preset.
    PlaylistAccounts.add(context, c.name, server, user, pass)
    RemoteRelay.presetCategories(context, incoming)
    RemoteRelay.answer(context, incoming.id, true)
}

@Composable
private fun RelayCard(content: @Composable () -> Unit) {
    // Width is capped at 460dp, and below that it fills the available width.
    Column(
        Modifier
            .widthIn(max = 460.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(LivaColors.surface)
            .border(1.dp, LivaColors.border, RoundedCornerShape(18.dp))
            .padding(18.dp),
    ) { content() }
}

@Composable
private fun RelayButton(text: String, primary: Boolean, onClick: () -> Unit) {
    // primary changes only the colours; the click handler is attached in either case.
    Text(
        text,
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(if (primary) LivaColors.accent else LivaColors.surfaceDeep)
            .border(1.dp, if (primary) LivaColors.accent else LivaColors.border, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 10.dp),
        color = if (primary) LivaColors.onAccent else LivaColors.textPrimary,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
    )
}
