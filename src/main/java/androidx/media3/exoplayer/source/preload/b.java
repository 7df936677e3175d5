/*
 * Condition that holds one reference PreloadStatus and a kind chosen at construction. On each
 * apply it casts the argument to PreloadStatus and passes the reference and that status to one of
 * seven static checks in DefaultPreloadManager: kinds 0 to 2 go to PreCacheHelperListener, and 3
 * to 5 go to PreloadMediaSourceControl.
 */
package androidx.media3.exoplayer.source.preload;

import unnamed.Condition;

public final class b implements Condition {
    public final int d;
    public final DefaultPreloadManager.PreloadStatus e;

    public b(DefaultPreloadManager.PreloadStatus reference, int kind) {
        this.d = kind;
        e = reference;
    }

    @Override
    public final boolean apply(Object obj) {
        int kind = this.d;
        DefaultPreloadManager.PreloadStatus reference = this.e;
        // The cast throws ClassCastException if apply receives anything but a PreloadStatus.
        DefaultPreloadManager.PreloadStatus status = (DefaultPreloadManager.PreloadStatus) obj;
        switch (kind) {
            case 0:
                return DefaultPreloadManager.PreCacheHelperListener.c(reference, status);
            case 1:
                return DefaultPreloadManager.PreCacheHelperListener.a(reference, status);
            case 2:
                return DefaultPreloadManager.PreCacheHelperListener.b(reference, status);
            case 3:
                return DefaultPreloadManager.PreloadMediaSourceControl.c(reference, status);
            case 4:
                return DefaultPreloadManager.PreloadMediaSourceControl.d(reference, status);
            case 5:
                return DefaultPreloadManager.PreloadMediaSourceControl.b(reference, status);
            // Any kind outside 0 to 5, negatives included, falls through to f.
            default:
                return DefaultPreloadManager.PreloadMediaSourceControl.f(reference, status);
        }
    }
}
