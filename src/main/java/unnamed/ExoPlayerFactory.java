/*
 * Supplier that passes a stored TrackSelector to one of two ExoPlayer.Builder calls, chosen by
 * type.
 */
package unnamed;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.TrackSelector;

public final class ExoPlayerFactory implements ValueSupplier {
    public final int type;
    public final TrackSelector trackSelector;

    public ExoPlayerFactory(TrackSelector trackSelector, int i) {
        this.type = i;
        this.trackSelector = trackSelector;
    }

    @Override
    public final Object get() {
        // type 0 selects Builder.s, and any other value, such as 1, selects Builder.m; the
        // selector goes unchanged to either.
        return type != 0
                ? ExoPlayer.Builder.m(trackSelector)
                : ExoPlayer.Builder.s(trackSelector);
    }
}
