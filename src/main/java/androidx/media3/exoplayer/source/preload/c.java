/*
 * Condition with no bound status: kind 0 tests the PreloadStatus argument with
 * PreloadMediaSourceControl.g, and any other kind tests it with PreloadMediaSourceControl.a.
 */
package androidx.media3.exoplayer.source.preload;

import unnamed.Condition;

public final class c implements Condition {
    public final int d;

    public c(int kind) {
        this.d = kind;
    }

    @Override
    public final boolean apply(Object obj) {
        int kind = this.d;
        DefaultPreloadManager.PreloadStatus status = (DefaultPreloadManager.PreloadStatus) obj;
        switch (kind) {
            case 0:
                return DefaultPreloadManager.PreloadMediaSourceControl.g(status);
            default:
                return DefaultPreloadManager.PreloadMediaSourceControl.a(status);
        }
    }
}
