/*
 * Refreshes one playlist's live TV, films, series and guide, and shows that work on a modal
 * Compose screen. runContentUpdate runs the four sections side by side inside one coroutine scope
 * and writes their states and counts into a shared ContentUpdateProgress. The live step passes its
 * channel list to the guide step through a CompletableDeferred, and Stalker portals also get
 * writers that are fed partial batches. ContentUpdateScreen starts a visible background run or
 * mirrors one already going with follow, then draws one UpdateRow per section. A positive endedAt
 * in the progress counts as the end of the run and switches the screen to its finished text.
 */
package com.galvotia.player.ui.common

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvotia.player.R
import com.galvotia.player.i18n.AppLanguage
import com.galvotia.player.i18n.tr
import com.galvotia.player.ui.theme.LivaColors
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.delay
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.xtream.M3uSource
import com.galvotia.player.data.xtream.StalkerSource
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.ui.live.cacheEpgPrograms
import com.galvotia.player.ui.live.publishLiveCatalogToMemory
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicInteger

/** Actualiza TV en vivo, VOD, series y guía de una cuenta; el progreso se publica en [p]. */
suspend fun runContentUpdate(
    serverUrl: String,
    username: String,
    password: String,
    p: ContentUpdateProgress,
    context: Context,
) {
    // coroutineScope suspends until every child launched below has completed, including the
    // Stalker drain and finish jobs, so the function returns only when all sections are over. An
    // exception thrown from a child cancels its siblings.
    coroutineScope {
        val api = XtreamApi(serverUrl, username, password)
        p.liveState = UpdateState.RUNNING
        val stalkerSource = StalkerSource.isStalker(serverUrl)
        // Non-Stalker M3U sources are loaded before any section starts, and a failure is swallowed
        // by runCatching so the update still goes ahead.
        if (!stalkerSource && M3uSource.isM3u(serverUrl)) {
            runCatching { M3uSource.load(serverUrl, true) }
        }
        // Writers exist only for Stalker sources. The same nullable value goes to the film and
        // series steps, which get null for every other kind of source.
        val writers = if (stalkerSource) {
            StalkerLiveWriters.Companion.forUpdate(context, serverUrl, username, password)
        } else {
            null
        }
        if (writers != null) {
            // Los lotes parciales del portal Stalker se entregan a los escritores a medida que llegan.
            StalkerSource.setPartialListener(serverUrl) { partial -> writers.offer(partial) }
            // This loop is launched with the writers before any section starts.
            launch { partialNotifyLoop(writers, serverUrl) }
        }
        // Se completa en cuanto la lista de canales en vivo está disponible (vacía si falló).
        val channelsReady = CompletableDeferred<List<XtreamLiveChannel>>()
        // Live TV runs as async and produces the channel list as its result. Films, series and
        // guide run beside it.
        val liveJob = async {
            try {
                if (stalkerSource) {
                    // For Stalker sources the same M3U load happens inside the live job, so it
                    // does not hold back the film and series steps launched below.
                    runCatching { M3uSource.load(serverUrl, true) }
                }
                // A failed category request becomes an empty list; only a failed channel load
                // marks live TV as failed.
                val categories = api.loadLiveCategories().getOrDefault(emptyList())
                val channels = ArrayList<XtreamLiveChannel>()
                // Each batch is added to the list as soon as it arrives, and liveCount is set to
                // the running total, so the row's count rises during the download.
                val liveResult = api.loadLiveChannelsProgressive(40, 250) { batch ->
                    channels.addAll(batch)
                    p.liveCount = channels.size
                }
                // Channels from completeEmptyCategories are appended only after a successful,
                // non-empty load, and the count is refreshed to include them.
                if (liveResult.isSuccess && channels.isNotEmpty()) {
                    channels.addAll(api.completeEmptyCategories(categories, channels))
                    p.liveCount = channels.size
                }
                // The guide step gets the channels only when the load succeeded. This happens
                // before the cache is written, so the guide can start without waiting for the
                // save.
                channelsReady.complete(if (liveResult.isSuccess) channels else emptyList())
                // An error and an empty successful result both end as FAILED. Example: success
                // with 0 channels gives FAILED and an empty list to the guide.
                if (liveResult.isFailure || channels.isEmpty()) {
                    p.liveState = UpdateState.FAILED
                } else {
                    // One timestamp is taken before the save, so the cache publication and
                    // lastUpdate carry the same value.
                    val updatedAt = System.currentTimeMillis()
                    // While the state is still RUNNING this flag makes the row show the saving
                    // text instead of updating.
                    p.liveSaving = true
                    // The cache write is moved to the IO dispatcher.
                    withContext(Dispatchers.IO) {
                        saveLiveCache(context, serverUrl, username, password, categories, channels)
                    }
                    // Solo la cuenta activa publica el catálogo nuevo en memoria.
                    val account = PlaylistAccounts.active(context)
                    // Accounts are compared by keyOf on server URL and username, so a different
                    // password for the same account still counts as a match.
                    if (account != null &&
                        BackgroundContentUpdate.keyOf(account.serverUrl, account.username) ==
                        BackgroundContentUpdate.keyOf(serverUrl, username)
                    ) {
                        publishLiveCatalogToMemory(serverUrl, username, password, categories, channels, updatedAt)
                    }
                    // Mode 0 is a private preferences file. The flag is written only on a
                    // successful, non-empty live update.
                    context.getSharedPreferences("livestream_live_tv_state", 0).edit()
                        .putBoolean("initial_update_done", true).apply()
                    p.lastUpdate = updatedAt
                    p.liveState = UpdateState.DONE
                }
                // The channel list is returned as the result of liveJob.
                channels
            } finally {
                channelsReady.complete(emptyList())
            }
        }
        // Films start right away and do not wait for live TV to finish.
        val vodJob = launch { updateMovies(p, serverUrl, api, writers, context, username, password) }
        // Series also start right away, in parallel with films and live TV.
        val seriesJob = launch { seriesUpdateStep(p, serverUrl, api, writers, context, username, password) }
        // The guide step gets the deferred instead of a list, so its own wait for the channels
        // happens inside this launch.
        launch { guideUpdateStep(channelsReady, p, context, api) }
        if (writers != null) {
            // Once films and series are in, the writers take what is still queued and the drain
            // loop above ends.
            launch {
                // Only films and series are awaited here; live TV is not part of what the writers
                // wait for.
                vodJob.join()
                seriesJob.join()
                finishStalkerWriters(writers)
            }
        }
    }
}

/** Precarga la EPG corta de cada canal; devuelve cuántos canales quedaron con guía en caché. */
suspend fun warmGuide(
    api: XtreamApi,
    channels: List<XtreamLiveChannel>,
    onCount: (Int) -> Unit = {},
): Int = withContext(Dispatchers.IO) {
    // The requests finish on several IO threads at once, so the counter is atomic and onCount may
    // be called from different threads.
    val warmed = AtomicInteger()
    // Every channel gets its own async request at the same time, and awaitAll waits for all of
    // them.
    channels.map { channel ->
        async {
            // A failed request and an empty programme list are handled the same way: nothing is
            // cached and the channel counts as false.
            val programs = api.loadShortEpg(channel.streamId).getOrNull()?.takeIf { it.isNotEmpty() }
            if (programs != null) {
                cacheEpgPrograms(channel.streamId, programs)
                // onCount receives the running total in completion order. Example: with 3 channels
                // of which 2 have programmes, it sees 1 and then 2, and the function returns 2.
                onCount(warmed.incrementAndGet())
                true
            } else {
                false
            }
        }
    }.awaitAll().count { it }
}

/** Texts of the content-update screen in [language]. */
internal fun contentUpdateLabels(language: AppLanguage) = ContentUpdateLabels(
    title = tr(language, R.string.content_update),
    liveTv = tr(language, R.string.live_tv_3),
    vod = tr(language, R.string.movies_3),
    series = tr(language, R.string.series_3),
    guide = tr(language, R.string.tv_guide_2),
    updating = tr(language, R.string.updating_2),
    waiting = tr(language, R.string.waiting_2),
    done = tr(language, R.string.done),
    failed = tr(language, R.string.failed_2),
    empty = tr(language, R.string.no_content),
    pleaseWait = tr(language, R.string.please_wait),
    nextUpdate = tr(language, R.string.next_update),
    finish = tr(language, R.string.finish_2),
    playlist = tr(language, R.string.playlist_2),
    saving = tr(language, R.string.content_update_saving),
)

/** Short text of one section's state; a running section that writes its catalog shows [ContentUpdateLabels.saving]. */
internal fun multiUpdateLabel(labels: ContentUpdateLabels, state: UpdateState, saving: Boolean): String = when (state) {
    UpdateState.WAITING -> labels.waiting
    // The saving flag only matters while a section is running. A DONE section with saving still
    // true shows the done text.
    UpdateState.RUNNING -> if (saving) labels.saving else labels.updating
    UpdateState.DONE -> labels.done
    UpdateState.FAILED -> labels.failed
    // A skipped section shows the no-content text rather than a separate skipped label.
    UpdateState.SKIPPED -> labels.empty
}

/** Mirrors [source] into [target] until the run behind [source] has ended. */
internal suspend fun follow(target: ContentUpdateProgress, source: ContentUpdateProgress) {
    // Polls every 250 ms and copies each progress field from source to target.
    while (true) {
        target.liveState = source.liveState
        target.liveCount = source.liveCount
        target.liveSaving = source.liveSaving
        target.moviesState = source.moviesState
        target.moviesCount = source.moviesCount
        target.moviesSaving = source.moviesSaving
        target.seriesState = source.seriesState
        target.seriesCount = source.seriesCount
        target.seriesSaving = source.seriesSaving
        target.guideState = source.guideState
        target.guideCount = source.guideCount
        target.vodMissing = source.vodMissing
        target.stalker = source.stalker
        target.lastUpdate = source.lastUpdate
        target.startedAt = source.startedAt
        target.endedAt = source.endedAt
        // The end check comes after the copy, so the final values, including endedAt, reach the
        // target before the loop stops.
        if (source.endedAt > 0L) break
        // delay is where cancellation takes effect. When the screen's effect is cancelled the
        // polling stops, and the source run is left as it is.
        delay(250)
    }
}

/**
 * Foreground refresh of one playlist: live TV, films, series and guide with their progress. The
 * run is a [BackgroundContentUpdate] task, so closing the screen before the end leaves it running
 * in the background; a run already going for this playlist is followed instead of started again.
 */
@Composable
fun ContentUpdateScreen(
    language: AppLanguage,
    serverUrl: String,
    username: String,
    password: String,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val labels = remember(language) { contentUpdateLabels(language) }
    val compact = isCompactDevice()
    // This one instance is either handed to startVisible or filled by follow, and every row below
    // reads from it.
    val progress = remember { ContentUpdateProgress() }
    val closeFocus = remember { FocusRequester() }
    // Finds the stored account with the same key. It is null when none matches, and the label and
    // id passed to startVisible then fall back to empty and null.
    val account = remember(serverUrl, username) {
        PlaylistAccounts.list(context).firstOrNull {
            BackgroundContentUpdate.keyOf(it.serverUrl, it.username) == BackgroundContentUpdate.keyOf(serverUrl, username)
        }
    }
    // Any positive endedAt marks the run as over. Zero means it is still going or has not started.
    val finished = progress.endedAt > 0L
    // Zero means the next date is not known yet, and the footer stays blank after the run ends.
    var nextDue by remember { mutableStateOf(0L) }

    // The key stays in the foreground set while this screen is shown. It is removed on dispose or
    // when the server or username changes.
    DisposableEffect(serverUrl, username) {
        val key = BackgroundContentUpdate.keyOf(serverUrl, username)
        BackgroundContentUpdate.foreground.add(key)
        onDispose { BackgroundContentUpdate.foreground.remove(key) }
    }
    // Keyed on server and username only, so a change of password alone does not start a new run.
    LaunchedEffect(serverUrl, username) {
        val started = BackgroundContentUpdate.startVisible(
            context, serverUrl, username, password, progress, account?.label.orEmpty(), account?.id,
        )
        // When startVisible returns null, the running task for this key is looked up. If one
        // exists its progress is mirrored until it ends; otherwise nothing happens.
        if (started == null) {
            BackgroundContentUpdate.taskFor(BackgroundContentUpdate.keyOf(serverUrl, username))
                ?.let { follow(progress, it.progress) }
        }
    }
    // Runs again each time finished changes and acts only once it becomes true.
    LaunchedEffect(finished) {
        if (finished) {
            // Only a successful live update marks the playlist as completed in the schedule; the
            // outcome of films, series and guide is not checked.
            if (progress.liveState == UpdateState.DONE) {
                ContentUpdateSchedule.markCompletedFor(context, serverUrl, username)
            }
            nextDue = ContentUpdateSchedule.nextDueAt(context)
            // runCatching stops a focus request on a requester that is not attached yet from
            // throwing.
            runCatching { closeFocus.requestFocus() }
        }
    }
    // Runs once when the screen enters composition. After 150 ms the close button asks for focus,
    // and a failure is ignored.
    LaunchedEffect(Unit) {
        delay(150)
        runCatching { closeFocus.requestFocus() }
    }
    // Back only calls onClose; nothing here stops the run.
    BackHandler { onClose() }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(LivaColors.scrim.copy(alpha = 0.55f)),
        contentAlignment = Alignment.Center,
    ) {
        // The card is at most 560 dp wide. Within that limit it fills 94% of the width on compact
        // devices and 60% elsewhere.
        Column(
            modifier = Modifier
                .widthIn(max = 560.dp)
                .fillMaxWidth(if (compact) 0.94f else 0.6f)
                .clip(RoundedCornerShape(20.dp))
                .background(LivaColors.surfaceDeep)
                .border(1.dp, LivaColors.border, RoundedCornerShape(20.dp))
                .padding(if (compact) 16.dp else 24.dp),
        ) {
            Text(labels.title, color = LivaColors.textPrimary, fontSize = if (compact) 18.sp else 22.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            // The account label is preferred, then the username, then the server URL when the
            // username is blank. Example: no stored account and username "" shows the server URL.
            Text(
                "${labels.playlist}: ${account?.label ?: username.ifBlank { serverUrl }}",
                color = LivaColors.textSecondary,
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(16.dp))
            UpdateRow(labels.liveTv, progress.liveState, progress.liveCount, progress.liveSaving, labels)
            UpdateRow(labels.vod, progress.moviesState, progress.moviesCount, progress.moviesSaving, labels)
            UpdateRow(labels.series, progress.seriesState, progress.seriesCount, progress.seriesSaving, labels)
            // The guide row never passes a saving flag, so it never shows the saving text.
            UpdateRow(labels.guide, progress.guideState, progress.guideCount, false, labels)
            // The missing-pages note appears only after the run ends, and only if vodMissing is
            // above zero.
            if (finished && progress.vodMissing > 0) {
                Text(tr(language, R.string.stalker_missing_pages), color = LivaColors.textSecondary, fontSize = 12.sp)
            }
            Spacer(Modifier.height(16.dp))
            // While running the footer asks the user to wait. After the end it shows the next due
            // date in the language's locale, or nothing while nextDue is still 0.
            Text(
                if (finished) {
                    if (nextDue > 0L) {
                        "${labels.nextUpdate}: " +
                            DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, language.locale).format(Date(nextDue))
                    } else {
                        ""
                    }
                } else {
                    labels.pleaseWait
                },
                color = LivaColors.textSecondary,
                fontSize = 12.sp,
            )
            Spacer(Modifier.height(12.dp))
            // Tracks the close button's focus, which decides its fill, border and text colours.
            var closeFocused by remember { mutableStateOf(false) }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (closeFocused) LivaColors.accent else LivaColors.surface)
                    .border(1.dp, if (closeFocused) LivaColors.accentLight else LivaColors.border, RoundedCornerShape(10.dp))
                    .focusRequester(closeFocus)
                    .onFocusChanged { closeFocused = it.isFocused }
                    .onKeyEvent(BackgroundUpdateCloseKeyHandler(onClose))
                    .clickable(onClick = onClose),
                contentAlignment = Alignment.Center,
            ) {
                // Before the end, closing only hides the screen, so the button offers to continue
                // in the background; after the end it reads finish.
                Text(
                    if (finished) labels.finish else tr(language, R.string.update_in_background),
                    color = if (closeFocused) LivaColors.onAccent else LivaColors.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/** One section: its name, its state text with the count, and a spinner while it runs. */
@Composable
private fun UpdateRow(title: String, state: UpdateState, count: Int, saving: Boolean, labels: ContentUpdateLabels) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 22 dp slot keeps the titles aligned whatever the icon. WAITING and SKIPPED
        // both fall to the clock icon.
        Box(Modifier.size(22.dp), contentAlignment = Alignment.Center) {
            when (state) {
                UpdateState.RUNNING -> CircularProgressIndicator(Modifier.size(18.dp), color = LivaColors.accent, strokeWidth = 2.dp)
                UpdateState.DONE -> Icon(Icons.Filled.CheckCircle, null, tint = LivaColors.success, modifier = Modifier.size(20.dp))
                UpdateState.FAILED -> Icon(Icons.Filled.Error, null, tint = LivaColors.danger, modifier = Modifier.size(20.dp))
                else -> Icon(Icons.Filled.Schedule, null, tint = LivaColors.textMuted, modifier = Modifier.size(20.dp))
            }
        }
        Spacer(Modifier.width(12.dp))
        Text(title, color = LivaColors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
        // The count is appended only when positive. Example: DONE with 1200 shows the done text, a
        // dot and 1200, while a count of 0 shows only the state.
        Text(
            if (count > 0) "${multiUpdateLabel(labels, state, saving)} · $count" else multiUpdateLabel(labels, state, saving),
            color = if (state == UpdateState.FAILED) LivaColors.danger else LivaColors.textSecondary,
            fontSize = 13.sp,
        )
    }
}
