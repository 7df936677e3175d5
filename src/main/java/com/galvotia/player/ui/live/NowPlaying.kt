package com.galvotia.player.ui.live

import android.content.Context
import com.galvotia.player.data.settings.PlaylistAccounts
import com.galvotia.player.data.xtream.SourceKey
import com.galvotia.player.data.xtream.XtreamLiveChannel

/**
 * Şu an izlenen canlı kanalın kaynaklı anahtarı.
 */
object NowPlaying {
    /**
     * volatile, so a key written on one thread is seen by reads on other threads without locking.
     */
    @Volatile
    var liveKey: String? = null

    /**
     * Kanalın kaynaklı anahtarı; birleşik listede çözülemezse etkin hesabın kimliği kullanılır.
     */
    fun keyOf(context: Context, channel: XtreamLiveChannel): String {
        val entry = MergedLive.resolve(channel.streamId)
        if (entry != null) {
            // Uses the account id and the entry's real stream id, not the merged channel's own
            // stream id.
            return SourceKey.of(entry.account.id, entry.real.streamId)
        }
        // A null active id becomes "", so SourceKey.of never receives null.
        return SourceKey.of(PlaylistAccounts.activeId(context) ?: "", channel.streamId)
    }
}
