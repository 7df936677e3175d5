/*
 * Deferred action that stores a Context and a route string and, when invoked, passes both to one
 * of three screen functions chosen by kind.
 */
package unnamed;

import android.content.Context;

import com.galvotia.player.ui.live.LiveBrowserKt;
import com.galvotia.player.ui.settings.RemoteSectionKt;
import com.galvotia.player.ui.vod.TrailerPlayerKt;

public final class ScreenLauncher implements Action0 {
    public final int kind;
    public final Context context;
    public final String route;

    /**
     * This constructor fixes kind at 2, which reaches the default branch of invoke.
     */
    public ScreenLauncher(Context context, String route) {
        this.kind = 2;
        this.route = route;
        this.context = context;
    }

    public ScreenLauncher(Context context, int kind, String route) {
        this.kind = kind;
        this.context = context;
        this.route = route;
    }

    @Override
    public final Object invoke() {
        // Kind 0 calls LiveBrowserKt.A and kind 1 calls RemoteSectionKt.e; kind 2 and any other
        // value call TrailerPlayerKt.b.
        switch (this.kind) {
            case 0:
                return LiveBrowserKt.A(this.context, this.route);
            case 1:
                return RemoteSectionKt.e(this.context, this.route);
            default:
                return TrailerPlayerKt.b(this.context, this.route);
        }
    }
}
