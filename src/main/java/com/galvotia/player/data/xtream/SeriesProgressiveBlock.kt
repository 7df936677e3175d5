package com.galvotia.player.data.xtream

import android.util.JsonReader

internal class SeriesProgressiveBlock(
        private val api: XtreamApi,
        private val onBatch: suspend (List<XtreamSeries>) -> Unit,
        firstBatchSize: Int,
        batchSize: Int,
    ) {

        /** Reads one series and emits the gathered batch once the pacer asks for it. */
        private val readSeries: suspend (JsonReader) -> Unit = { reader ->
            val series = api.readSeries(reader)
            if (series != null) {
                batch.add(series)
                total++
                if (pacer.shouldFlush(batch.size)) {
                    // The buffer is reused, so onBatch gets a copy taken before clearing.
                    val chunk = batch.toList()
                    batch.clear()
                    onBatch(chunk)
                }
            }
        }

        suspend operator fun invoke(): Result<Int> =
            runCatching {
                api.streamJsonArray("get_series", readSeries)
                // Emits the last, possibly short, batch left after the stream ends.
                flush()
                total
            }

        /**
         * readSeries is declared earlier but only runs from invoke, so this buffer is already
         * initialised.
         */
        private val batch = ArrayList<XtreamSeries>(batchSize)

        private val pacer = BatchPacer(firstBatchSize.coerceAtLeast(1))

        private var total = 0

        /** Emits whatever was gathered (a no-op when nothing was). */
        private suspend fun flush() {
            if (batch.isNotEmpty()) onBatch(batch.toList())
        }
    }
