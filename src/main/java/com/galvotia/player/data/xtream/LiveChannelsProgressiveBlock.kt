package com.galvotia.player.data.xtream

import com.galvotia.player.data.settings.CatalogSection

internal suspend fun XtreamApi.liveChannelsProgressiveBlock(
        onBatch: suspend (List<XtreamLiveChannel>) -> Unit,
        firstBatchSize: Int,
        batchSize: Int,
    ): Result<Int> {
        val emitBatch = chosenBatches(CatalogSection.LIVE, { it.categoryId }, onBatch)
        return runCatching {
            if (m3u) {
                val channels = chosenChannels(playlist().channels)
                // A zero or negative first size is raised to 1, so a non-empty list always
                // produces a first batch.
                val firstSize = firstBatchSize.coerceAtLeast(1)
                channels.take(firstSize).takeIf { it.isNotEmpty() }?.let { emitBatch(it) }
                channels.drop(firstSize).emitBatches(batchSize, emitBatch)
                // The count is of the chosen channels, after filtering, not of the whole playlist.
                return@runCatching channels.size
            }
            var total = 0
            val batch = ArrayList<XtreamLiveChannel>(batchSize)
            var pacer = BatchPacer(firstBatchSize.coerceAtLeast(1))
            var firstBatchEmitted = false
            // Channels are read one by one and handed on in paced batches.
            streamJsonArray("get_live_streams") { reader ->
                val channel = readLiveChannel(reader)
                if (channel != null) {
                    batch.add(channel)
                    total++
                    if (pacer.shouldFlush(batch.size)) {
                        // The buffer is reused, so the receiver gets a copy taken before it is
                        // cleared.
                        val chunk = batch.toList()
                        batch.clear()
                        emitBatch(chunk)
                        if (!firstBatchEmitted) {
                            firstBatchEmitted = true
                            // Only the first batch uses the first size; later batches are paced by
                            // batchSize.
                            pacer = BatchPacer(batchSize)
                        }
                    }
                }
            }
            // Emits the remainder that never reached the pacer's threshold.
            if (batch.isNotEmpty()) emitBatch(batch.toList())
            total
        }
    }
