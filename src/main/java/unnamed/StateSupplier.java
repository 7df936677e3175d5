/*
 * Defers a call into one of four static methods on SimpleBasePlayer, with a captured State and
 * play-when-ready flag, until get is called.
 */
package unnamed;

import androidx.media3.common.SimpleBasePlayer;

public final class StateSupplier implements ValueSupplier {
    public final int kind;

    public final SimpleBasePlayer.State state;
    public final boolean playWhenReady;

    public StateSupplier(SimpleBasePlayer.State state, boolean playWhenReady, int kind) {
        this.kind = kind;

        this.state = state;
        this.playWhenReady = playWhenReady;
    }

    @Override
    public final Object get() {
        // Kinds 0, 1 and 2 select b0, a0 and n0; every other value selects m0.
        return switch (kind) {
            case 0 -> SimpleBasePlayer.b0(state, playWhenReady);
            case 1 -> SimpleBasePlayer.a0(state, playWhenReady);
            case 2 -> SimpleBasePlayer.n0(state, playWhenReady);
            default -> SimpleBasePlayer.m0(state, playWhenReady);
        };
    }
}
