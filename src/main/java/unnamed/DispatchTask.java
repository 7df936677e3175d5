/*
 * Runnable that stores five untyped arguments and, by its kind tag, forwards them to one of three
 * jobs. Kind 0 measures text in the background inside a nested mutable snapshot. Kind 1 hands a
 * player, a channel and three strings to LiveTvUtilsKt.playChannelSafely. Any other kind passes
 * its arguments to a discovery resume helper. The arguments must match the types the chosen branch
 * casts to, or run throws ClassCastException.
 */
package unnamed;

import android.net.nsd.NsdManager;
import android.os.Trace;

import androidx.media3.exoplayer.ExoPlayer;

import com.galvotia.player.data.xtream.XtreamLiveChannel;
import com.galvotia.player.ui.common.TvLinkClient$discover$next$1$1;
import com.galvotia.player.ui.live.LiveTvUtilsKt;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    public DispatchTask(Object first, Object second, Object third, Object fourth, Object fifth, int i) {
        this.kind = i;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public final void run() {
        Object fifth = this.fifth;
        Object fourth = this.fourth;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (this.kind) {
            case 0: {
                TextInput textInput = (TextInput) first;
                TextStyleSpec textStyleSpec = (TextStyleSpec) second;
                String str = (String) third;
                Density2 density2 = (Density2) fourth;
                MeasureResult measureResult = (MeasureResult) fifth;
                Trace.beginSection("BackgroundTextMeasurement");
                try {
                    // Measurement runs in a nested snapshot, so its state changes stay apart and
                    // are applied together only if it finishes without throwing.
                    Snapshot current = SnapshotKt.current();
                    MutableSnapshot mutableSnapshot = current instanceof MutableSnapshot ? (MutableSnapshot) current : null;
                    MutableSnapshot createNested = mutableSnapshot == null ? null : mutableSnapshot.createNested(null, null);
                    // Reached when there is no current snapshot or it is not mutable, because the
                    // nested snapshot can only be created from a mutable parent.
                    if (createNested == null) {
                        throw new IllegalStateException("Cannot create a mutable snapshot of an read-only snapshot");
                    }
                    try {
                        Snapshot enter = createNested.enter();
                        try {
                            TextInput styled = TextMeasurer.applyStyle(textInput, textStyleSpec);
                            EmptyList emptyList = EmptyList.INSTANCE;
                            new TextMeasureTask(str, styled, emptyList, emptyList, measureResult, density2).execute();
                        } finally {
                            // Restores the snapshot that was current before, even on failure, so
                            // the thread is not left inside the nested one.
                            Snapshot.restore(enter);
                        }
                    } catch (Throwable th) {
                        // On any failure the nested snapshot is disposed without applying its
                        // changes, and the error is rethrown.
                        createNested.dispose();
                        throw th;
                    }
                    // Reached only on success: the changes are applied to the parent first, then
                    // the snapshot is disposed.
                    createNested.takeChanges().apply();
                    createNested.dispose();
                } finally {
                    Trace.endSection();
                }
                return;
            }
            case 1:
                LiveTvUtilsKt.playChannelSafely((ExoPlayer) first, (XtreamLiveChannel) second, (String) third, (String) fourth, (String) fifth);
                return;
            default:
                TvLinkClient$discover$next$1$1.resumeDiscovery((ScrollState) first, (ScrollState) second, (ArrayDeque2) third, (NsdManager) fourth, (Function1) fifth);
                return;
        }
    }
}
