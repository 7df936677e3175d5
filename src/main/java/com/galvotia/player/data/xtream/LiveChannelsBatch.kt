package com.galvotia.player.data.xtream

import android.util.JsonReader
import kotlin.jvm.internal.Ref

private suspend fun XtreamApi.readLiveChannelBatch(
    reader: JsonReader,
    batch: ArrayList<XtreamLiveChannel>,
    total: Ref.IntRef,
    pacer: Ref.ObjectRef<BatchPacer>,
    emit: suspend (List<XtreamLiveChannel>) -> Unit,
    firstDone: Ref.BooleanRef,
    batchSize: Int,
) {
    // A null from readChannel is skipped and not counted in total.
    val channel: XtreamLiveChannel? = readChannel(reader)

    if (channel != null) {
        batch.add(channel)

        total.element++

        if (pacer.element.shouldFlush(batch.size)) {
            // Copy first, because batch is cleared before emit and refilled afterwards.
            val list = batch.toList()

            batch.clear()

            emit(list)

            // After the first emitted batch, pace by the configured batch size.
            if (!firstDone.element) {
                firstDone.element = true

                // A zero or negative batchSize is raised to one.
                pacer.element = BatchPacer(batchSize.coerceAtLeast(1))
            }
        }
    }
}
