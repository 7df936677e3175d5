/*
 * Deferred call into the fullscreen live-player UI, run through Action0.invoke: kind 0 calls
 * FullscreenPlayerKt.playerSurface and every other kind calls
 * FullscreenPlayerKt.fullscreenPlayerLayout. Both calls receive the same sixteen stored values in
 * the same order, so the provider only decides which function runs and carries its inputs until
 * then. It holds an ExoPlayer, the live channel, display strings and four MutableState2 holders,
 * all fixed at construction.
 */
package unnamed;

import androidx.media3.exoplayer.ExoPlayer;

import com.galvotia.player.data.xtream.XtreamLiveChannel;
import com.galvotia.player.ui.live.FullscreenPlayerKt;

public final class FullscreenPlayerProvider implements Action0 {
    /**
     * A value of 0 selects playerSurface; any other value selects fullscreenPlayerLayout.
     */
    public final int kind;
    public final Action0 parentProvider;
    /**
     * Boxed, so it can be null; it is handed on unchanged.
     */
    public final Long timestamp;
    public final MutableState2 stateA;
    public final MutableState2 stateB;
    public final long delayMillis;
    public final boolean autoPlay;
    public final Callback onError;
    public final ExoPlayer player;
    public final ClipboardManagerRef sourceInfo;
    public final XtreamLiveChannel channel;
    public final MutableState2 stateC;
    public final String title;
    public final String subtitle;
    public final String category;
    public final MutableState2 stateD;
    public final StateValue callbacks;

    /**
     * Parameter order differs from the order used in invoke, and several parameters are stored
     * under other names: extraProvider becomes parentProvider, clipboardRef becomes sourceInfo,
     * showChannelList, epgExpanded, showAspectRatio and showSleepTimer become stateA to stateD,
     * and showStreamInfo becomes callbacks. Because the four states share one type, swapping them
     * at a call site still compiles but hands each state to the wrong slot of the target function.
     */
    public FullscreenPlayerProvider(int kind, long delayMillis, ClipboardManagerRef clipboardRef, Action0 extraProvider, Callback onErrorCallback, MutableState2 showChannelList, MutableState2 epgExpanded, MutableState2 showAspectRatio, MutableState2 showSleepTimer, StateValue showStreamInfo, ExoPlayer player, XtreamLiveChannel channel, Long timestamp, String title, String subtitle, String category, boolean autoPlay) {
        this.kind = kind;
        this.parentProvider = extraProvider;
        this.timestamp = timestamp;
        this.stateA = showChannelList;
        this.stateB = epgExpanded;
        this.delayMillis = delayMillis;
        this.autoPlay = autoPlay;
        this.onError = onErrorCallback;
        this.player = player;
        this.sourceInfo = clipboardRef;
        this.channel = channel;
        this.stateC = showAspectRatio;
        this.title = title;
        this.subtitle = subtitle;
        this.category = category;
        this.stateD = showSleepTimer;
        this.callbacks = showStreamInfo;
    }

    @Override
    public final Object invoke() {
        // Unlike the constructor, this call order puts timestamp second and delayMillis and
        // autoPlay fifth and sixth, so any change to either target's parameter list must be
        // mirrored in both branches.
        switch (this.kind) {
            case 0: {
                Action0 parentProvider = this.parentProvider;
                Long timestamp = this.timestamp;
                MutableState2 stateA = this.stateA;
                MutableState2 stateB = this.stateB;
                long delayMillis = this.delayMillis;
                boolean autoPlay = this.autoPlay;
                Callback onError = this.onError;
                ExoPlayer player = this.player;
                ClipboardManagerRef clipboardManagerRef = this.sourceInfo;
                XtreamLiveChannel channel = this.channel;
                MutableState2 stateC = this.stateC;
                String title = this.title;
                String subtitle = this.subtitle;
                String category = this.category;
                MutableState2 stateD = this.stateD;
                StateValue callbacks = this.callbacks;
                return FullscreenPlayerKt.playerSurface(
                    parentProvider,
                    timestamp,
                    stateA,
                    stateB,
                    delayMillis,
                    autoPlay,
                    onError,
                    player,
                    clipboardManagerRef,
                    channel,
                    stateC,
                    title,
                    subtitle,
                    category,
                    stateD,
                    callbacks
                );
            }
            // Takes the same arguments as branch 0; only the called function differs.
            default: {
                Action0 parentProvider = this.parentProvider;
                Long timestamp = this.timestamp;
                MutableState2 stateA = this.stateA;
                MutableState2 stateB = this.stateB;
                long delayMillis = this.delayMillis;
                boolean autoPlay = this.autoPlay;
                Callback onError = this.onError;
                ExoPlayer player = this.player;
                ClipboardManagerRef clipboardManagerRef = this.sourceInfo;
                XtreamLiveChannel channel = this.channel;
                MutableState2 stateC = this.stateC;
                String title = this.title;
                String subtitle = this.subtitle;
                String category = this.category;
                MutableState2 stateD = this.stateD;
                StateValue callbacks = this.callbacks;
                return FullscreenPlayerKt.fullscreenPlayerLayout(
                    parentProvider,
                    timestamp,
                    stateA,
                    stateB,
                    delayMillis,
                    autoPlay,
                    onError,
                    player,
                    clipboardManagerRef,
                    channel,
                    stateC,
                    title,
                    subtitle,
                    category,
                    stateD,
                    callbacks
                );
            }
        }
    }
}
