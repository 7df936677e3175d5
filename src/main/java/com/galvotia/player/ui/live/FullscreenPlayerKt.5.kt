package com.galvotia.player.ui.live

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.galvotia.player.data.xtream.XtreamApi
import com.galvotia.player.data.xtream.XtreamLiveChannel
import com.galvotia.player.ui.common.CategoryHideState
import java.time.ZoneId
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private fun readDrawer(state: MutableState<FullscreenDrawer>): FullscreenDrawer = state.value

internal fun writeDrawer(state: MutableState<FullscreenDrawer>, fullscreenDrawer: FullscreenDrawer) {
    state.value = fullscreenDrawer
}

private fun invokeReference(reference: AtomicReference<(() -> Boolean)?>): Boolean {
    val callback = reference.get()
    // With no callback set, the event counts as not handled.
    return if (callback != null) callback.invoke() else false
}

private fun prepareCategoryFocus(
    state: CategoryHideState, categories: List<CategoryEntry>, onChange: ((List<String>) -> Unit)?, selectedIds: List<String>
) {
    val categoryIds = ArrayList<String>(categories.size)
    val iterator = categories.iterator()
    while (iterator.hasNext()) {
        categoryIds.add(iterator.next().id)
    }
    state.prepareFocus(selectedIds, categoryIds)
    if (onChange != null) {
        onChange.invoke(selectedIds)
    }
}

private fun cancelOrCloseDrawer(state: CategoryHideState, drawer: MutableState<FullscreenDrawer>) {
    // Back ends an ongoing category selection first and closes the drawer only when none is
    // active.
    if (state.selecting) {
        state.cancel()
    } else {
        writeDrawer(drawer, FullscreenDrawer.NONE)
    }
}

internal fun readSelectedString(state: MutableState<String>): String = state.value

private fun writeSelectedString(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun writeStringValue(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readStringValue(state: MutableState<String>): String = state.value

internal fun openDrawerCategory(
    context: Context, selection: MutableState<String>, drawer: MutableState<FullscreenDrawer>, categoryId: String
) {
    val open = {
        writeSelectedString(selection, categoryId)
        writeDrawer(drawer, FullscreenDrawer.CHANNELS)
    }
    val locks = LiveLocks
    // Locked categories ask for the code first.
    if (locks.closed.contains(categoryId)) locks.openWithCode(context, categoryId) { open() } else open()
}

private fun streamIdOf(channel: XtreamLiveChannel): Int = channel.streamId

private fun readInt(state: MutableState<Int>): Int = state.value
private fun writeInt(state: MutableState<Int>, value: Int) { state.value = value }
private fun readIntB(state: MutableState<Int>): Int = state.value
private fun writeIntB(state: MutableState<Int>, value: Int) { state.value = value }
private fun readStringA(state: MutableState<String>): String = state.value
private fun writeStringA(state: MutableState<String>, value: String) { state.value = value }
private fun readStringB(state: MutableState<String>): String = state.value
private fun writeStringB(state: MutableState<String>, value: String) { state.value = value }
private fun readStringC(state: MutableState<String>): String = state.value
private fun writeStringC(state: MutableState<String>, value: String) { state.value = value }
private fun readBoolean(state: MutableState<Boolean>): Boolean = state.value
private fun writeBoolean(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readBooleanState(state: State<Boolean>): Boolean = state.value

/** Clamps the target time into the rewind window and stores it as the seek preview. */
private fun previewSeek(rewindWindowMs: Long, seekPreview: MutableState<Long?>, target: Long) {
    val currentTimeMillis = System.currentTimeMillis()
    val clamped = target.coerceIn(currentTimeMillis - rewindWindowMs, currentTimeMillis)
    writeSeekPreview(seekPreview, clamped)
}

/** Step size grows with repeatCount; the preview is committed after 1.1 s without further steps. */
private fun seekStep(
    seekCommitJob: MutableState<Job?>, catchupScope: CoroutineScope, seekPreview: MutableState<Long?>,
    catchupStart: Long?, catchupPosition: MutableState<Long>, rewindWindowMs: Long, archiveAvailable: Boolean,
    onCatchupStartChange: (Long?) -> Unit, player: ExoPlayer, channel: XtreamLiveChannel,
    serverUrl: String, username: String, password: String, serverZone: MutableState<ZoneId?>,
    latestChannel: State<XtreamLiveChannel>, direction: Int, repeatCount: Int
) {
    // Step size grows the longer the key is held: up to 6 repeats moves 1 min, 7–20 moves 5 min,
    // 21–40 moves 10 min, and beyond 40 moves 30 min.
    val stepMs = if (repeatCount > 40) 1800000L else if (repeatCount > 20) 600000L else if (repeatCount > 6) 300000L else 60000L
    val preview = readSeekPreview(seekPreview)
    previewSeek(
        rewindWindowMs, seekPreview,
        direction * stepMs + (preview ?: catchupAbsolute(catchupStart, catchupPosition))
    )
    val job = seekCommitJob.value
    if (job != null) job.cancel(null)
    // Each step cancels the previous commit, so only the preview left 1.1 s after the last step
    // gets played.
    seekCommitJob.value = catchupScope.launch {
        delay(1100L)
        val target = readSeekPreview(seekPreview)
        if (target != null) {
            startCatchup(
                seekCommitJob, rewindWindowMs, archiveAvailable, onCatchupStartChange, player, catchupScope,
                channel, seekPreview, catchupStart, serverUrl, username, password, catchupPosition, serverZone,
                latestChannel, target
            )
        }
    }
}

/**
 * Goes live when the target is near the live edge; otherwise plays the local timeshift buffer
 * when the channel has no archive, or the provider's catch-up stream when it has one.
 */
private fun startCatchup(
    seekCommitJob: MutableState<Job?>, rewindWindowMs: Long, archiveAvailable: Boolean, onCatchupStartChange: (Long?) -> Unit,
    player: ExoPlayer, catchupScope: CoroutineScope, channel: XtreamLiveChannel, seekPreview: MutableState<Long?>,
    catchupStart: Long?, serverUrl: String, username: String, password: String,
    catchupPosition: MutableState<Long>, serverZone: MutableState<ZoneId?>,
    latestChannel: State<XtreamLiveChannel>, target: Long
) {
    val job = seekCommitJob.value
    if (job != null) job.cancel(null)
    writeSeekPreview(seekPreview, null)
    val currentTimeMillis = System.currentTimeMillis()
    val clamped = target.coerceIn(currentTimeMillis - rewindWindowMs, currentTimeMillis)
    // A target less than 30 s behind now goes live instead of opening a catch-up stream.
    if (currentTimeMillis - clamped < 30000L) {
        goLive(seekCommitJob, catchupStart, onCatchupStartChange, player, channel, serverUrl, username, password, seekPreview, catchupPosition)
        return
    }
    if (!archiveAvailable) {
        val offsetFor = LocalTimeshift.offsetFor(clamped)
        onCatchupStartChange.invoke(clamped)
        writeSeekPosition(catchupPosition, 0L)
        player.setMediaItem(
            MediaItem.Builder().setUri(LocalTimeshift.uriFor(offsetFor)).setMimeType("video/mp2t").build()
        )
        player.prepare()
        player.playWhenReady = true
        // The recorder restarts 600 ms after playback of the local buffer is prepared, not right
        // away.
        catchupScope.launch {
            delay(600L)
            LocalTimeshift.startRecorder()
        }
        return
    }
    catchupScope.launch {
        val entry = MergedLive.resolve(channel.streamId)
        val api: XtreamApi
        val id: ZoneId
        if (entry != null) {
            api = XtreamApi(entry.account.serverUrl, entry.account.username, entry.account.password)
            id = api.serverZone()
        } else {
            api = XtreamApi(serverUrl, username, password)
            // Only this account's zone is cached in serverZone; a merged entry asks its own server
            // every time.
            id = readServerZone(serverZone) ?: api.serverZone().also { writeServerZone(serverZone, it) }
        }
        // The user may have switched channels while the zone was loading.
        if (channel.streamId != readLatestChannel(latestChannel).streamId) return@launch
        // The start is rounded down to the whole minute, e.g. 10:07:42 becomes 10:07:00.
        val start = clamped - clamped % 60000L
        // Length in minutes runs from the start to now plus 5, e.g. a start 90 min ago gives 95;
        // it is capped at 240.
        val minutes = ((System.currentTimeMillis() - start) / 60000L).toInt() + 5
        val duration = if (minutes > 240) 240 else minutes
        onCatchupStartChange.invoke(start)
        writeSeekPosition(catchupPosition, 0L)
        // A merged entry is requested by its real stream id on its own account.
        player.setMediaItem(MediaItem.Builder().setUri(api.catchupUrl(entry?.real?.streamId ?: channel.streamId, start, duration, id)).setMimeType(api.catchupMime()).build())
        player.prepare()
        player.playWhenReady = true
    }
}

private fun selectRelative(list: List<XtreamLiveChannel>, currentIndex: Int, onSelect: (XtreamLiveChannel) -> Unit, delta: Int) {
    val size = list.size
    if (size == 0) return
    // A negative index, meaning the current channel is not in the list, counts as the first entry.
    val from = if (currentIndex < 0) 0 else currentIndex
    // Double modulo keeps negative steps in range, e.g. size 5, from 0, delta -1 gives 4.
    val target = ((from + delta) % size + size) % size
    // Nothing is selected when the step lands on the same entry, e.g. in a one-channel list.
    if (target == from) return
    onSelect.invoke(list[target])
}

private fun togglePause(
    catchupStart: Long?, player: ExoPlayer, rewindEnabled: Boolean, rewindWindowMs: Long,
    channel: XtreamLiveChannel, serverUrl: String, username: String, password: String,
    pausedAt: MutableState<Long?>, seekCommitJob: MutableState<Job?>,
    archiveAvailable: Boolean, onCatchupStartChange: (Long?) -> Unit, catchupScope: CoroutineScope,
    seekPreview: MutableState<Long?>, catchupPosition: MutableState<Long>, serverZone: MutableState<ZoneId?>,
    latestChannel: State<XtreamLiveChannel>
) {
    val pausedTime = readPausedAt(pausedAt)
    if (pausedTime == null) {
        // The pause point is stored as wall-clock time: catch-up start plus player position, or
        // now when live.
        val position: Long = if (catchupStart != null) {
            catchupStart + player.currentPosition.coerceAtLeast(0L)
        } else {
            System.currentTimeMillis()
        }
        writePausedAt(pausedAt, position)
        player.pause()
        return
    }
    writePausedAt(pausedAt, null)
    val currentTimeMillis = System.currentTimeMillis()
    // In catch-up the stream is still there, so resuming only continues playback.
    if (catchupStart != null) {
        player.play()
        return
    }
    // A live pause of at least 30 s that is still inside the rewind window resumes from the pause
    // point; otherwise the live stream is reloaded.
    if (rewindEnabled && currentTimeMillis - pausedTime >= 30000L && currentTimeMillis - pausedTime <= rewindWindowMs) {
        startCatchup(
            seekCommitJob, rewindWindowMs, archiveAvailable, onCatchupStartChange, player, catchupScope, channel,
            seekPreview, catchupStart, serverUrl, username, password, catchupPosition, serverZone, latestChannel, pausedTime
        )
    } else {
        playChannel(player, channel, serverUrl, username, password)
    }
}
