/*
 * Deferred composable call that stores two strings, a flag, a supplier and an index. When invoked
 * with a composer and an int, it passes all of them, in the same order, to one of two screen
 * functions.
 */
package unnamed;

import com.galvotia.player.ui.common.QuickMenuKt;
import com.galvotia.player.ui.settings.EpgMatchDialogKt;

public final class ScreenLambda4 implements PageFetcher {
    public final int kind;
    public final String title;
    public final String subtitle;
    public final boolean enabled;
    public final Action0 supplier;
    public final int index;

    public ScreenLambda4(String title, String subtitle, boolean enabled, Action0 supplier, int index, int kind) {
        this.kind = kind;
        this.title = title;
        this.subtitle = subtitle;
        this.enabled = enabled;
        this.supplier = supplier;
        this.index = index;
    }

    @Override
    public final Object invoke(Object composerObj, Object intObj) {
        Composer composer = (Composer) composerObj;
        // intObj must be a non-null Integer, because it is unboxed here.
        int intValue = (Integer) intObj;
        // Kind 0 calls EpgMatchDialogKt.f; any other kind, not only 1, calls QuickMenuKt.G.
        switch (this.kind) {
            case 0:
                return EpgMatchDialogKt.f(this.title, this.subtitle, this.enabled, this.supplier, this.index, composer, intValue);
            default:
                return QuickMenuKt.G(this.title, this.subtitle, this.enabled, this.supplier, this.index, composer, intValue);
        }
    }
}
