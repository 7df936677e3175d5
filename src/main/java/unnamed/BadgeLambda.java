/*
 * Binds the arguments of a technical-badge call into one object so that a two-argument invoke can
 * forward them, along with the composer and change flags it receives, to one of two
 * FullscreenPlayerKt functions. The kind field picks the target: 0 goes to technicalBadgeBlock,
 * and any other value goes to technicalBadgeSlot.
 */
package unnamed;

import com.galvotia.player.ui.live.BadgeKind;
import com.galvotia.player.ui.live.FullscreenPlayerKt;

public final class BadgeLambda implements PageFetcher {
    public final int kind;
    public final String text;
    public final boolean flag;
    public final BadgeKind badge;
    public final int intA;
    public final int intB;
    public BadgeLambda(String text, boolean flag, BadgeKind badge, int intA, int intB, int kind) {
        this.kind = kind;
        this.text = text;
        this.flag = flag;
        this.badge = badge;
        this.intA = intA;
        this.intB = intB;
    }
    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        switch (kind) {
        case 0: {
            g40 composer = (g40) composerObj;
            // The second argument is unboxed from Integer, so a null throws NullPointerException
            // and any other type throws ClassCastException.
            int changed = (int) changedObj;
            return FullscreenPlayerKt.technicalBadgeBlock(text, flag, badge, intA, intB, composer, changed);
        }
        default: {
            g40 composer = (g40) composerObj;
            int changed = (int) changedObj;
            return FullscreenPlayerKt.technicalBadgeSlot(text, flag, badge, intA, intB, composer, changed);
        }
        }
    }
}
