package com.galvotia.player.ui.common

import com.galvotia.player.data.xtream.XtreamLiveChannel

/** Acumula lote de canais e atualiza progresso. */
internal fun collectLiveResult(
    chunk: List<XtreamLiveChannel>,
    acc: ArrayList<XtreamLiveChannel>,
    progress: ContentUpdateProgress,
) {
    acc.addAll(chunk)
    // Running total across all chunks, not the size of this chunk.
    progress.liveCount = acc.size
}
