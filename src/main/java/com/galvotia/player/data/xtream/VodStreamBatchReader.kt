package com.galvotia.player.data.xtream

import android.util.JsonReader
import kotlin.jvm.internal.Ref

/**
 * Holds the per-item batching for the VOD stream, changing the caller's buffer and counter in
 * place.
 */
internal class VodStreamBatchReader(
    private val api: XtreamApi,
    private val batch: ArrayList<XtreamVodStream>,
    private val total: Ref.IntRef,
    private val pacer: BatchPacer,
    private val emit: suspend (List<XtreamVodStream>) -> Unit,
) : suspend (JsonReader) -> Unit {
    override suspend fun invoke(reader: JsonReader) {
        api.readVodStream(reader)?.let {
            batch.add(it)
            total.element++
            if (pacer.shouldFlush(batch.size)) {
                // Snapshot first; emit gets a list that the clear cannot change.
                val chunk = batch.toList()
                batch.clear()
                emit(chunk)
            }
        }
    }
}
