/*
 * Updates the series catalogue: it loads categories, streams the series list in batches of 250
 * into a writer, then commits the writer and categories on the IO dispatcher. Stalker servers
 * reuse stalkerLive's writer and synced ids and show a ticker while categories load. Other servers
 * get a CatalogCache writer. Cancellation aborts the writer before rethrowing.
 */
package com.galvotia.player.ui.common

import android.content.Context
import com.galvotia.player.data.xtream.CatalogCache
import com.galvotia.player.data.xtream.StalkerSource
import com.galvotia.player.data.xtream.XtreamApi
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/** Série: catégorias rápidas + listagem Stalker ou progressiva Xtream. */
internal suspend fun CoroutineScope.seriesUpdateStep(
    progress: ContentUpdateProgress,
    normalizedServerUrl: String,
    api: XtreamApi,
    stalkerLive: StalkerLiveWriters?,
    appCtx: Context,
    username: String,
    password: String,
) {
    progress.seriesState = UpdateState.RUNNING
    // Stalker: ticker de progresso enquanto as categorias carregam.
    val stalkerSeriesTicker = if (StalkerSource.isStalker(normalizedServerUrl)) {
        launch { runSeriesTicker(normalizedServerUrl, progress) }
    } else null
    // The finally block stops the ticker even if category loading throws, and a failed Result
    // falls back to an empty category list.
    val seriesCats = try {
        api.loadSeriesCategories().getOrElse { emptyList() }
    } finally {
        stalkerSeriesTicker?.cancel()
    }
    if (stalkerLive != null) {
        withContext(Dispatchers.IO) { stalkerLive.syncIds() }
    }
    val writer = stalkerLive?.seriesWriter
        ?: CatalogCache.seriesWriter(appCtx, normalizedServerUrl, username, password)
    val acc = Ref.IntRef().apply {
        // Stalker starts from the ids already synced, so acc counts those plus each batch written
        // afterwards.
        element = stalkerLive?.seriesIds?.size ?: 0
    }
    val saved = try {
        api.loadSeriesProgressive(
            chunkSize = 250,
            onChunk = { batch, total ->
                if (stalkerLive != null) {
                    // Stalker counts a batch only when writeSeriesChunk reports it written, and
                    // shows the server's total rather than acc.
                    if (stalkerLive.writeSeriesChunk(batch)) acc.element += batch.size
                    progress.seriesCount = total
                } else {
                    writer.add(batch)
                    acc.element += batch.size
                    progress.seriesCount = acc.element
                }
            },
        )
    } catch (ce: CancellationException) {
        writer.abort()
        throw ce
    }
    // A successful load that added nothing gives SKIPPED, and a failed Result gives FAILED; both
    // discard the writer's data.
    if (saved.isFailure || acc.element <= 0) {
        writer.abort()
        progress.seriesState = if (saved.isSuccess) UpdateState.SKIPPED else UpdateState.FAILED
        return
    }
    progress.seriesSaving = true
    val ok = withContext(Dispatchers.IO) {
        commitSeriesBatch(
            context = appCtx,
            hostKey = normalizedServerUrl,
            username = username,
            password = password,
            seriesCategories = seriesCats,
            seriesWriter = writer,
        )
    }
    progress.seriesState = if (ok) UpdateState.DONE else UpdateState.FAILED
}
