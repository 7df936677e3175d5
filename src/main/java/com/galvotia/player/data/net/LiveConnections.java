/*
 * Keeps a concurrent set of open abortable data sources, filled and emptied through add$app and
 * remove$app. abortAll drains the set, logs how many sources it held and aborts each drained
 * source on a daemon thread.
 */
package com.galvotia.player.data.net;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class LiveConnections {
    private final Set<AbortableDataSource> open = Collections.newSetFromMap(
        new ConcurrentHashMap<>());

    public final void add$app(AbortableDataSource source) { open.add(source); }
    public final void remove$app(AbortableDataSource source) { open.remove(source); }

    public final void abortAll() {
        List<AbortableDataSource> snapshot = new ArrayList<>();
        // ArrayList.add always returns true, so removeIf copies each source into the snapshot and
        // removes it from the set in the same pass.
        open.removeIf(snapshot::add);
        if (snapshot.isEmpty()) return;
        ErrorJournal.INSTANCE.log("RECONNECT", "connexion fermée en quittant (" + snapshot.size() + ")");
        // The sources are aborted on a separate daemon thread, not on the caller's.
        var worker = new Thread(() -> {
            for (AbortableDataSource source : snapshot) source.abort();
        }, "AcmeLiveAbort");
        worker.setDaemon(true);
        worker.start();
    }
}
