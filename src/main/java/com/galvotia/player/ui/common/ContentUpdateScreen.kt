package com.galvotia.player.ui.common

import android.content.Context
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

/** Actualiza TV en vivo, VOD, series y guía de una cuenta; el progreso se publica en [p]. */
suspend fun runContentUpdate(
    serverUrl: String,
    username: String,
    password: String,
    p: ContentUpdateProgress,
    context: Context,
) {
    // coroutineScope returns only after every child here finishes, including the Stalker drain,
    // VOD, series and the guide warm-up. A child that throws cancels the rest.
    coroutineScope {
        val api = XtreamApi(serverUrl, username, password)
        p.liveState = UpdateState.RUNNING
        val stalkerSource = StalkerSource.isStalker(serverUrl)
        // An M3U source is loaded up front and its errors are ignored. A Stalker source is loaded
        // inside the live job instead.
        if (!stalkerSource && M3uSource.isM3u(serverUrl)) {
            runCatching { M3uSource.load(serverUrl, true) }
        }
        val writers = if (stalkerSource) {
            StalkerLiveWriters.forUpdate(context, serverUrl, username, password)
        } else {
            null
        }
        if (writers != null) {
            // Los lotes parciales del portal Stalker se entregan a los escritores a medida que llegan.
            StalkerSource.setPartialListener(serverUrl) { partial -> writers.offer(partial) }
            launch { writers.drain(serverUrl) }
        }
        // Se completa en cuanto la lista de canales en vivo está disponible (vacía si falló).
        val channelsReady = CompletableDeferred<List<XtreamLiveChannel>>()
        val liveJob = async {
            try {
                if (stalkerSource) {
                    runCatching { M3uSource.load(serverUrl, true) }
                }
                val categories = api.loadLiveCategories().getOrDefault(emptyList())
                val channels = ArrayList<XtreamLiveChannel>()
                val liveResult = api.loadLiveChannelsProgressive(40, 250) { batch ->
                    channels.addAll(batch)
                    p.liveCount = channels.size
                }
                // Empty categories are filled only when the progressive load succeeded and
                // returned at least one channel.
                if (liveResult.isSuccess && channels.isNotEmpty()) {
                    channels.addAll(api.completeEmptyCategories(categories, channels))
                    p.liveCount = channels.size
                }
                // This is completed before the disk save, so the guide warm-up does not wait for
                // it. A failed load hands over an empty list, and the guide step is then skipped.
                channelsReady.complete(if (liveResult.isSuccess) channels else emptyList())
                if (liveResult.isFailure || channels.isEmpty()) {
                    p.liveState = UpdateState.FAILED
                } else {
                    val updatedAt = System.currentTimeMillis()
                    p.liveSaving = true
                    withContext(Dispatchers.IO) {
                        saveLiveCatalog(context, serverUrl, username, password, categories, channels)
                    }
                    // Solo la cuenta activa publica el catálogo nuevo en memoria.
                    val account = PlaylistAccounts.active(context)
                    if (account != null &&
                        BackgroundContentUpdate.keyOf(account.serverUrl, account.username) ==
                        BackgroundContentUpdate.keyOf(serverUrl, username)
                    ) {
                        publishLiveCatalogToMemory(serverUrl, username, password, categories, channels, updatedAt)
                    }
                    // The initial-update flag is set only after the catalog has been saved.
                    context.getSharedPreferences("livestream_live_tv_state", 0).edit()
                        .putBoolean("initial_update_done", true).apply()
                    p.lastUpdate = updatedAt
                    p.liveState = UpdateState.DONE
                }
                channels
            } finally {
                channelsReady.complete(emptyList())
            }
        }
        launch { updateVod(p, serverUrl, api, writers, context, username, password) }
        launch { updateSeries(p, serverUrl, api, writers, context, username, password) }
        launch {
            val channels = channelsReady.await()
            if (channels.isNotEmpty()) {
                warmGuide(api, channels)
            }
        }
    }
}

/** Precarga la EPG corta de cada canal; devuelve cuántos canales quedaron con guía en caché. */
suspend fun warmGuide(api: XtreamApi, channels: List<XtreamLiveChannel>): Int = withContext(Dispatchers.IO) {
    // One request is started per channel, and all of them run at once. A failed or empty EPG
    // counts as false. For example, 3 channels with 2 returning programs gives 2.
    channels.map { channel ->
        async {
            val programs = api.loadShortEpg(channel.streamId).getOrNull()?.takeIf { it.isNotEmpty() }
            if (programs != null) {
                cacheEpgPrograms(channel.streamId, programs)
                true
            } else {
                false
            }
        }
    }.awaitAll().count { it }
}
