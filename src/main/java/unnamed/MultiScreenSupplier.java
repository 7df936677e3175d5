/*
 * Deferred action that holds two sets and, when invoked, passes them to one of two screen
 * functions chosen by kind.
 */
package unnamed;

import com.galvotia.player.ui.live.LiveTvScreenKt;
import com.galvotia.player.ui.multi.MultiScreenKt;

import java.util.Set;

public final class MultiScreenSupplier implements Action0 {
    public final int kind;
    public final Set primarySet;
    public final Set secondarySet;

    public MultiScreenSupplier(Set primarySet, Set secondarySet, int i) {
        this.kind = i;
        this.primarySet = primarySet;
        this.secondarySet = secondarySet;
    }

    @Override
    public final Object invoke() {
        // Kind 0 calls LiveTvScreenKt.L; every other value, not only 1, calls MultiScreenKt.b.
        // Both calls take the primary set first.
        switch (this.kind) {
            case 0:
                return LiveTvScreenKt.L(this.primarySet, this.secondarySet);
            default:
                return MultiScreenKt.b(this.primarySet, this.secondarySet);
        }
    }
}
