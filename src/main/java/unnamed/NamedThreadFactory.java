/*
 * Creates threads through one of five static factory methods picked by kind, so a single class can
 * serve several executors.
 */
package unnamed;

import com.galvotia.player.data.net.ErrorJournal;
import com.galvotia.player.data.xtream.CatalogDb;
import com.galvotia.player.ui.live.GuideData;
import com.galvotia.player.ui.search.Warmup;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        // Kinds 0 to 3 map to their own factories; any other value, including a negative one, gets
        // a warmup thread.
        return switch (kind) {
            case 0 -> CatalogDb.newPurgerThread(runnable);
            case 1 -> ErrorJournal.newWriterThread(runnable);
            case 2 -> ErrorJournal.newUploaderThread(runnable);
            case 3 -> GuideData.newBumperThread(runnable);
            default -> Warmup.newWarmupThread(runnable);
        };
    }
}
