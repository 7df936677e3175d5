/*
 * Holds the values shared by the fullscreen player's bottom bar and its catch-up job, so that one
 * Callback receiving a Long can forward them. kind 0 forwards to playerBottomBar, and any other
 * value forwards to startCatchupJob. Both receive the same sixteen captured values in the same
 * order, with the invoked Long appended last.
 */
package unnamed;

import androidx.media3.exoplayer.ExoPlayer;

import com.galvotia.player.data.xtream.XtreamLiveChannel;
import com.galvotia.player.ui.live.FullscreenPlayerKt;

public final class FullscreenPlayerLambda implements Callback {
    public final int kind;
    public final Action0 action;
    public final MutableState0 onA;
    public final long flag;
    public final boolean flag2;
    public final Callback callback;
    public final ExoPlayer obj1;
    public final i90 obj0;
    public final XtreamLiveChannel obj2;
    public final MutableState0 onB;
    public final Long obj3;
    public final String text0;
    public final String text1;
    public final String text2;
    public final MutableState0 onC;
    public final MutableState0 onD;
    public final mx2 state;
    /**
     * The constructor's parameter order differs from the order in which invoke passes the fields,
     * so callers must follow this signature rather than the callee's.
     */
    public FullscreenPlayerLambda(int kind, long flag, i90 obj0, Action0 action, Callback callback, MutableState0 onA, MutableState0 onB, MutableState0 onC, MutableState0 onD, mx2 state, ExoPlayer obj1, XtreamLiveChannel obj2, Long obj3, String text0, String text1, String text2, boolean flag2) {
        this.kind = kind;
        this.action = action;
        this.onA = onA;
        this.flag = flag;
        this.flag2 = flag2;
        this.callback = callback;
        this.obj1 = obj1;
        this.obj0 = obj0;
        this.obj2 = obj2;
        this.onB = onB;
        this.obj3 = obj3;
        this.text0 = text0;
        this.text1 = text1;
        this.text2 = text2;
        this.onC = onC;
        this.onD = onD;
        this.state = state;
    }
    @Override
    public final Object invoke(Object value) {
        switch (kind) {
        case 0: {
            // The value must be a Long. Unboxing a null throws NullPointerException, and another
            // type throws ClassCastException.
            long epochMs = ((Long) value).longValue();
            return FullscreenPlayerKt.playerBottomBar(action, onA, flag, flag2, callback, obj1, obj0, obj2, onB, obj3, text0, text1, text2, onC, onD, state, epochMs);
        }
        default: {
            long epochMs = ((Long) value).longValue();
            return FullscreenPlayerKt.startCatchupJob(action, onA, flag, flag2, callback, obj1, obj0, obj2, onB, obj3, text0, text1, text2, onC, onD, state, epochMs);
        }
        }
    }
}
