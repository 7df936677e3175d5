/*
 * Keeps per-store lists of recently watched ids, newest first, in SharedPreferences under a single
 * key. add takes an id that may be merged across accounts and resolves it to an account and a real
 * id. It writes that real id into the account's own store, moving it to the front with the current
 * time and trimming the list. ids reads back only the current scoped store. mergedIds combines the
 * scoped store with each active account's store, maps real ids back through a caller function and
 * orders everything by timestamp. Every store name passes through AccountScope before it is read
 * or written.
 */
package com.galvotia.player.ui.common;

import android.content.Context;

import com.galvotia.player.data.settings.PlaylistAccount;
import com.galvotia.player.ui.home.HomeRowHidden;
import com.galvotia.player.ui.live.MergedLive;
import com.galvotia.player.ui.vod.MergedVod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

/**
 * Recently watched ids per store, kept in SharedPreferences as comma-separated
 * "id@timestamp" entries, newest first.
 */
public final class WatchHistory {

    public static final WatchHistory INSTANCE = new WatchHistory();

    /**
     * Base store names, also used as the case labels in add and unhideFromHome. Any other store
     * name resolves nothing, unhides nothing and is stored as is.
     */
    public static final String MOVIES = "galvotia_history_movies";
    public static final String SERIES = "galvotia_history_series";
    public static final String LIVE = "galvotia_history_live";
    /**
     * Single preference key holding the whole comma-separated list inside each store.
     */
    private static final String KEY = "ids";
    /**
     * Cap applied by add after the new entry is prepended; anything beyond it is dropped from the
     * tail.
     */
    private static final int MAX = 60;

    private WatchHistory() {}

    /**
     * Writes the stored form of one entry; id 42 with timestamp 1000 becomes "42@1000".
     */
    private static CharSequence formatEntry(Pair pair) {
        return pair.getFirst() + "@" + pair.getSecond();
    }

    public static CharSequence entryToString(Pair it) {
        return formatEntry(it);
    }

    /**
     * An empty stored string splits into one empty part, which fails the int parse, so an empty
     * store yields an empty list. Parts whose id is not an integer are dropped. A part without
     * '@', or with an unparsable timestamp, keeps its id with timestamp 0, so "42" and "42@x" both
     * give (42, 0).
     */
    private static List<Pair> entries(Context ctx, String store) {
        String raw = ctx.getSharedPreferences(store, Context.MODE_PRIVATE).getString(KEY, "");
        if (raw == null) raw = "";
        Iterator<String> parts = StringsKt.split(raw, new String[]{","}, false, 0).iterator();
        ArrayList<Pair> out = new ArrayList<>();
        while (parts.hasNext()) {
            String s = parts.next();
            Pair entry = null;
            String idPart = StringsKt.trim((CharSequence) StringsKt.substringBefore(s, '@', s)).toString();
            Integer added = StringsKt.toIntOrNull(idPart);
            if (added != null) {
                int n = added.intValue();
                String tsPart = StringsKt.trim((CharSequence) StringsKt.substringAfter(s, '@', "0")).toString();
                Long t = StringsKt.toLongOrNull(tsPart);
                long ts = t != null ? t.longValue() : 0L;
                entry = new Pair(Integer.valueOf(n), Long.valueOf(ts));
            }
            if (entry != null) out.add(entry);
        }
        return out;
    }

    /**
     *  Shows the item on Home again; failures are ignored.
     */
    private static void unhideFromHome(Context ctx, String store, int id) {
        try {
            HomeRowHidden hidden = HomeRowHidden.INSTANCE;
            switch (store) {
                case MOVIES:
                    hidden.show(ctx, "movies", String.valueOf(id));
                    hidden.show(ctx, "resume", "MOVIE-" + id);
                    break;
                case SERIES:
                    hidden.show(ctx, "series", String.valueOf(id));
                    hidden.show(ctx, "resume", "SERIES-" + id);
                    break;
                case LIVE:
                    hidden.show(ctx, "live", String.valueOf(id));
                    break;
            }
        } catch (Throwable ignored) {
        }
    }

    /** A merged id is resolved back to its account and real id, which are
     *  stored in that account's history; otherwise the id is stored as is.
     *  Newest first, at most MAX entries; nothing is stored in private mode. */
    public static void add(Context ctx, String store, int id) {
        // Id 0 is never recorded and does not unhide anything.
        if (id == 0) return;
        PrivateMode privateMode = PrivateMode.INSTANCE;
        // Private mode is checked after ensure and before unhiding, so in private mode the item
        // also stays hidden on Home.
        privateMode.ensure(ctx);
        if (privateMode.getEnabled()) return;
        // Unhiding uses the id as passed, before any merged id is resolved.
        unhideFromHome(ctx, store, id);
        Object resolved;
        // Resolution yields null when the id is not merged or the store is unknown. Any exception
        // is wrapped in a Failure, which is then treated the same as null.
        try {
            switch (store) {
                case LIVE: {
                    MergedLive.Entry e = MergedLive.INSTANCE.resolve(id);
                    resolved = (e == null) ? null
                            : new Pair(e.getAccount(), e.getReal().getStreamId());
                    break;
                }
                case MOVIES: {
                    MergedVod.MovieEntry e = MergedVod.INSTANCE.resolveMovie(id);
                    resolved = (e == null) ? null
                            : new Pair(e.getAccount(), e.getReal().getStreamId());
                    break;
                }
                case SERIES: {
                    MergedVod.SeriesEntry e = MergedVod.INSTANCE.resolveSeries(id);
                    resolved = (e == null) ? null
                            : new Pair(e.getAccount(), e.getReal().getSeriesId());
                    break;
                }
                default:
                    resolved = null;
            }
        } catch (Throwable t) {
            resolved = null;
        }
        Pair target = (Pair) resolved;
        // With a resolved account, the entry goes to that account's store; otherwise it goes to
        // the current scoped store under the original id.
        String realStore = (target != null)
                ? AccountScope.storeFor(ctx, store,
                (PlaylistAccount) target.getFirst()) : storeName(ctx, store);
        int realId = (target != null) ? ((Number) target.getSecond()).intValue() : id;
        List fresh = CollectionsKt.listOf(new Pair(Integer.valueOf(realId), Long.valueOf(System.currentTimeMillis())));
        ArrayList others = new ArrayList();
        // Any older entry with the same id is dropped, so each id appears once. Adding 3 to stored
        // 7, 3, 9 gives 3, 7, 9.
        for (Pair pair : entries(ctx, realStore)) {
            if (((Number) pair.getFirst()).intValue() != realId) {
                others.add(pair);
            }
        }
        List kept = CollectionsKt.take(CollectionsKt.plus((Collection) fresh, (Iterable) others), MAX);
        // apply writes asynchronously, replacing the whole list in one string.
        ctx.getSharedPreferences(realStore, Context.MODE_PRIVATE).edit()
                .putString(KEY, CollectionsKt.joinToString(kept, ",", "", "", -1, "...", it -> entryToString((Pair) it))).apply();
    }

    /**
     * Returns ids in stored order, dropping timestamps. Only the current scoped store is read, not
     * the per-account stores that add may have written to.
     */
    public static List<Integer> ids(Context ctx, String store) {
        List<Pair> entries = entries(ctx, storeName(ctx, store));
        ArrayList<Integer> out = new ArrayList<>(entries.size());
        for (Pair it : entries) {
            out.add(((Number) it.getFirst()).intValue());
        }
        return out;
    }

    /**
     *  History of this store and of each given account, ids mapped through
     *  mapId, newest first; entries without a timestamp keep their list order.
     */
    public static List<Integer> mergedIds(Context ctx, String store, List<PlaylistAccount> active, Function2<String, Integer, Integer> mapId) {
        ArrayList all = new ArrayList();
        int i = 0;
        Iterator<Pair> it = entries(ctx, storeName(ctx, store)).iterator();
        while (it.hasNext()) {
            Pair p = it.next();
            int idx = i;
            i = idx + 1;
            int id = ((Number) p.getFirst()).intValue();
            long ts = ((Number) p.getSecond()).longValue();
            // A missing timestamp (0) becomes -(index + 1): the first untimed entry gets -1 and
            // the second -2. Under the descending sort they fall after every timed entry, in their
            // original order.
            all.add(new Pair(Integer.valueOf(id), Long.valueOf(ts > 0 ? ts : -idx - 1L)));
        }
        Iterator<PlaylistAccount> it2 = active.iterator();
        while (it2.hasNext()) {
            PlaylistAccount a = it2.next();
            int j = 0;
            Iterator<Pair> it3 = entries(ctx,
                    AccountScope.storeFor(ctx, store, a)).iterator();
            while (it3.hasNext()) {
                Pair p = it3.next();
                int idx = j;
                j = idx + 1;
                    int real = ((Number) p.getFirst()).intValue();
                long ts = ((Number) p.getSecond()).longValue();
                // mapId receives the account id and the real id. A null result drops the entry, so
                // ids the caller cannot map never appear.
                Integer synthetic = mapId.invoke(a.getId(), real);
                if (synthetic != null) {
                    all.add(new Pair(synthetic, Long.valueOf(ts > 0 ? ts : -idx - 1L)));
                }
            }
        }
        // The arguments are compared in reverse (second against first), which sorts by timestamp
        // descending, newest first.
        Iterable sorted = CollectionsKt.sortedWith(all, new Comparator() {
            @Override
            public final int compare(Object o, Object o1) {
                return Long.compare((Long) ((Pair) o1).getSecond(), (Long) ((Pair) o).getSecond());
            }
        });

        // Duplicates are not removed, so an id present in two stores appears twice.
        ArrayList result = new ArrayList();
        Iterator it5 = sorted.iterator();
        while (it5.hasNext()) {
            Pair f = (Pair) it5.next();
            result.add(Integer.valueOf(((Number) f.getFirst()).intValue()));
        }

        return CollectionsKt.toList(result);
    }

    public static String storeName(Context ctx, String base) {
        return AccountScope.store(ctx, base);
    }
}
