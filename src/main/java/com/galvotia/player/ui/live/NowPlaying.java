package com.galvotia.player.ui.live;

import android.content.Context;

import com.galvotia.player.data.settings.PlaylistAccounts;
import com.galvotia.player.data.xtream.SourceKey;
import com.galvotia.player.data.xtream.XtreamLiveChannel;

/**
 * Şu an izlenen canlı kanalın kaynaklı anahtarı.
 */
public final class NowPlaying {
    /**
     * volatile, so a key written on one thread is seen by reads on other threads without locking.
     */
    @org.jetbrains.annotations.Nullable()
    private static volatile java.lang.String liveKey;
    @org.jetbrains.annotations.NotNull()
    public static final com.galvotia.player.ui.live.NowPlaying INSTANCE = new NowPlaying();
    
    private NowPlaying() {
        super();
    }
    
    @org.jetbrains.annotations.Nullable()
    public final java.lang.String getLiveKey() {
        return liveKey;
    }
    
    public final void setLiveKey(@org.jetbrains.annotations.Nullable()
    java.lang.String liveKey) {
        NowPlaying.liveKey = liveKey;
    }
    
    /**
     * Kanalın kaynaklı anahtarı; birleşik listede çözülemezse etkin hesabın kimliği kullanılır.
     */
    @org.jetbrains.annotations.NotNull()
    public final java.lang.String keyOf(@org.jetbrains.annotations.NotNull()
    android.content.Context context, @org.jetbrains.annotations.NotNull()
    com.galvotia.player.data.xtream.XtreamLiveChannel channel) {
        MergedLive.Entry entry = MergedLive.INSTANCE.resolve(channel.getStreamId());
        if (entry != null) {
            // Uses the account id and the entry's real stream id, not the merged channel's own
            // stream id.
            return SourceKey.INSTANCE.of(entry.getAccount().getId(), entry.getReal().getStreamId());
        }
        // A null active id becomes "", so SourceKey.of never receives null.
        String activeId = PlaylistAccounts.INSTANCE.activeId(context);
        return SourceKey.INSTANCE.of(activeId == null ? "" : activeId, channel.getStreamId());
    }
}
