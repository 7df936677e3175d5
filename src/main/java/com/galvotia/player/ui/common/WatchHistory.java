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
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import unnamed.ComparisonHelper;
import unnamed.Failure;
import unnamed.FunctionSwitch;
import unnamed.ListFactory;
import unnamed.ListOps;
import unnamed.NumberParser;
import unnamed.PageFetcher;
import unnamed.Pair;
import unnamed.StringHelpers;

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
        return pair.first + "@" + pair.second;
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
    private List<Pair> entries(Context ctx, String store) {
        String raw = ctx.getSharedPreferences(store, Context.MODE_PRIVATE).getString(KEY, "");
        if (raw == null) raw = "";
        Iterator<String> parts = StringHelpers.split(raw, new String[]{","}).iterator();
        ArrayList<Pair> out = new ArrayList<>();
        while (parts.hasNext()) {
            String s = parts.next();
            Pair entry = null;
            String idPart = StringHelpers.trim(StringHelpers.substringBefore(s, '@')).toString();
            Integer added = NumberParser.toIntOrNull(idPart);
            if (added != null) {
                int n = added.intValue();
                String tsPart = StringHelpers.trim(StringHelpers.substringAfter(s, '@', "0")).toString();
                Long t = NumberParser.toLongOrNull(tsPart);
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
    private void unhideFromHome(Context ctx, String store, int id) {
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
    public void add(Context ctx, String store, int id) {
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
            resolved = new Failure(t);
        }
        Pair target = (Pair) (!(resolved instanceof Failure) ? resolved : null);
        // With a resolved account, the entry goes to that account's store; otherwise it goes to
        // the current scoped store under the original id.
        String realStore = (target != null)
                ? AccountScope.INSTANCE.storeFor(ctx, store,
                (PlaylistAccount) target.first) : storeName(ctx, store);
        int realId = (target != null) ? ((Number) target.second).intValue() : id;
        List fresh = ListFactory.listOf(new Pair(Integer.valueOf(realId), Long.valueOf(System.currentTimeMillis())));
        ArrayList others = new ArrayList();
        // Any older entry with the same id is dropped, so each id appears once. Adding 3 to stored
        // 7, 3, 9 gives 3, 7, 9.
        for (Pair pair : entries(ctx, realStore)) {
            if (((Number) pair.first).intValue() != realId) {
                others.add(pair);
            }
        }
        List kept = ListOps.take(MAX, ListOps.plus(fresh, others));
        // apply writes asynchronously, replacing the whole list in one string.
        ctx.getSharedPreferences(realStore, Context.MODE_PRIVATE).edit()
                .putString(KEY, ListOps.joinToString(kept, ",", null, null, new FunctionSwitch(8), 30)).apply();
    }

    /**
     * Returns ids in stored order, dropping timestamps. Only the current scoped store is read, not
     * the per-account stores that add may have written to.
     */
    public List<Integer> ids(Context ctx, String store) {
        List<Pair> entries = entries(ctx, storeName(ctx, store));
        ArrayList<Integer> out = new ArrayList<>(ListFactory.collectionSizeOrDefault(entries, 10));
        for (Pair it : entries) {
            out.add(((Number) it.first).intValue());
        }
        return out;
    }

    /**
     *  History of this store and of each given account, ids mapped through
     *  mapId, newest first; entries without a timestamp keep their list order.
     */
    public List<Integer> mergedIds(Context ctx, String store, List<PlaylistAccount> active, PageFetcher mapId) {
        ArrayList all = new ArrayList();
        int i = 0;
        Iterator<Pair> it = entries(ctx, storeName(ctx, store)).iterator();
        while (it.hasNext()) {
            Pair p = it.next();
            int idx = i;
            i = idx + 1;
            if (idx < 0) ListFactory.throwIndexOverflow();
            int id = ((Number) p.first).intValue();
            long ts = ((Number) p.second).longValue();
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
                    AccountScope.INSTANCE.storeFor(ctx, store, a)).iterator();
            while (it3.hasNext()) {
                Pair p = it3.next();
                int idx = j;
                j = idx + 1;
                if (idx < 0) ListFactory.throwIndexOverflow();
                int real = ((Number) p.first).intValue();
                long ts = ((Number) p.second).longValue();
                // mapId receives the account id and the real id. A null result drops the entry, so
                // ids the caller cannot map never appear.
                Integer synthetic = (Integer) mapId.invoke(a.getId(), real);
                if (synthetic != null) {
                    all.add(new Pair(synthetic, Long.valueOf(ts > 0 ? ts : -idx - 1L)));
                }
            }
        }
        // The arguments are compared in reverse (second against first), which sorts by timestamp
        // descending, newest first.
        Iterable sorted = ListOps.sortedWith(all, new Comparator() {
            @Override
            public final int compare(Object o, Object o1) {
                return ComparisonHelper.compare((Long) ((Pair) o1).second, (Long) ((Pair) o).second);
            }
        });

        // Duplicates are not removed, so an id present in two stores appears twice.
        ArrayList result = new ArrayList(ListFactory.collectionSizeOrDefault(sorted, 10));
        Iterator it5 = sorted.iterator();
        while (it5.hasNext()) {
            Pair f = (Pair) it5.next();
            result.add(Integer.valueOf(((Number) f.first).intValue()));
        }

        return ListOps.toList(result);
    }

    public String storeName(Context ctx, String base) {
        return AccountScope.INSTANCE.store(ctx, base);
    }
}
