/*
 * Gathers partial film and series listings from StalkerSource and writes each item at most once to
 * two catalogue bulk writers, deduplicated by stream id and series id. offer queues partials in a
 * concurrent queue and drains early once 3000 items wait. drain, syncIds and finish drain under
 * one shared lock, and writeSeriesChunk writes directly against the same series id set. When
 * forUpdate finds nothing saved for the catalogue, each drain that added items also publishes the
 * categories gathered so far. After finish clears the partial listener and drains the rest, offer,
 * drain and syncIds do nothing.
 */
package com.galvotia.player.ui.common;

import android.content.Context;

import com.galvotia.player.data.xtream.CatalogCache;
import com.galvotia.player.data.xtream.CatalogDb;
import com.galvotia.player.data.xtream.StalkerSource;
import com.galvotia.player.data.xtream.XtreamLiveCategory;
import com.galvotia.player.data.xtream.XtreamSeries;
import com.galvotia.player.data.xtream.XtreamVodStream;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class StalkerLiveWriters {
    public static final Companion Companion = new Companion(null);
    public static final int $stable = 8;

    private final CatalogDb.BulkWriter<XtreamVodStream> movieWriter;

    /**
     * Stream ids of every film handed to movieWriter; a synchronized set, and its getter returns
     * this live set.
     */
    private final Set<Integer> movieIds;

    private final String serverUrl;

    private final CatalogDb.BulkWriter<XtreamSeries> seriesWriter;

    /**
     * Filled by both drainLocked and writeSeriesChunk, so neither path writes a series the other
     * already wrote.
     */
    private final Set<Integer> seriesIds;

    /**
     * Category id to category; the first one seen wins and insertion order is kept. Only partials
     * that added at least one new film feed it, and each publish sends everything gathered so far.
     */
    private final LinkedHashMap<String, XtreamLiveCategory> vodCategories = new LinkedHashMap<>();

    private final LinkedHashMap<String, XtreamLiveCategory> seriesCategories = new LinkedHashMap<>();

    private final ConcurrentLinkedQueue<StalkerSource.Partial> queue = new ConcurrentLinkedQueue<>();

    private final Object lock = new Object();

    /**
     * Sum of film and series counts in queued partials: offer adds a partial's size, drainLocked
     * subtracts it on polling.
     */
    private final AtomicInteger pending = new AtomicInteger(0);
    private final boolean showProgressively;
    /**
     * Volatile so offer can check it without the lock; set only by finish, under the lock.
     */
    private volatile boolean finished;

    public StalkerLiveWriters(String serverUrl, boolean showProgressively, CatalogDb.BulkWriter movieWriter, CatalogDb.BulkWriter seriesWriter, DefaultConstructorMarker marker) {
        this(serverUrl, showProgressively, movieWriter, seriesWriter);
    }

    private StalkerLiveWriters(String serverUrl, boolean showProgressively, CatalogDb.BulkWriter<XtreamVodStream> movieWriter, CatalogDb.BulkWriter<XtreamSeries> seriesWriter) {
        this.serverUrl = serverUrl;
        this.showProgressively = showProgressively;
        this.movieWriter = movieWriter;
        this.seriesWriter = seriesWriter;
        Set<Integer> movieIdSet = Collections.synchronizedSet(new HashSet<>());
        this.movieIds = movieIdSet;
        Set<Integer> seriesIdSet = Collections.synchronizedSet(new HashSet<>());
        this.seriesIds = seriesIdSet;
    }

    public final Set<Integer> getMovieIds() {
        return this.movieIds;
    }

    public final Set<Integer> getSeriesIds() {
        return this.seriesIds;
    }

    public final CatalogDb.BulkWriter<XtreamVodStream> getMovieWriter() {
        return this.movieWriter;
    }

    public final CatalogDb.BulkWriter<XtreamSeries> getSeriesWriter() {
        return this.seriesWriter;
    }

    public final boolean getFinished() {
        return this.finished;
    }

    public final void offer(StalkerSource.Partial p) {
        p.getClass();
        // Partials offered after finish are dropped without being queued or counted.
        if (this.finished) {
            return;
        }
        this.queue.add(p);
        // Drain early once enough items are waiting in the queue.
        if (this.pending.addAndGet(p.getMovies().size() + p.getSeries().size()) >= 3000) {
            // Example: partials of 1200, 1000 and 900 items raise pending to 1200, 2200 and 3100,
            // so only the third call drains. The count is rechecked inside the lock because
            // another thread may have drained in between.
            synchronized (this.lock) {
                if (!this.finished && this.pending.get() >= 3000) {
                    drainLocked();
                }
            }
        }
    }

    /**
     * True only when progressive publishing is on and a publish call reported true; writing new
     * items alone yields false.
     */
    public final boolean drain() {
        boolean drained;
        synchronized (this.lock) {
            drained = this.finished ? false : drainLocked();
        }
        return drained;
    }

    /**
     * Writes what the queue still holds, so the id sets cover every film and series already
     * written before the full lists are filtered against them.
     */
    public final void syncIds() {
        synchronized (this.lock) {
            if (!this.finished) {
                drainLocked();
            }
        }
    }

    /**
     * Writes the series of a listing chunk whose ids were not seen before; true when any was new.
     */
    public final boolean writeSeriesChunk(List<XtreamSeries> batch) {
        // The lock keeps this from interleaving with drainLocked over seriesIds and seriesWriter.
        // It records no categories and never publishes.
        synchronized (this.lock) {
            List<XtreamSeries> fresh = new ArrayList<>();
            for (XtreamSeries series : batch) {
                if (this.seriesIds.add(Integer.valueOf(series.getSeriesId()))) {
                    fresh.add(series);
                }
            }
            if (fresh.isEmpty()) {
                return false;
            }
            this.seriesWriter.add(fresh);
            return true;
        }
    }

    /**
     * Clears the partial listener for serverUrl and then runs the final drain before setting
     * finished, so that drain still happens; a second call does nothing.
     */
    public final void finish() {
        synchronized (this.lock) {
            if (!this.finished) {
                StalkerSource.INSTANCE.setPartialListener(this.serverUrl, null);
                drainLocked();
                this.finished = true;
            }
        }
    }

    /**
     * Every caller holds lock, which the plain LinkedHashMaps rely on. Polls until the queue is
     * empty, writing only items with new ids. Example: films 1, 2 and 3 with 2 already known
     * writes [1, 3].
     */
    private final boolean drainLocked() {
        boolean changed;
        boolean seriesAdded = false;
        boolean moviesAdded = false;
        while (true) {
            StalkerSource.Partial partial = this.queue.poll();
            if (partial == null) {
                break;
            }
            AtomicInteger pendingCount = this.pending;
            pendingCount.addAndGet(-(partial.getMovies().size() + partial.getSeries().size()));
            Iterable<XtreamVodStream> movies = partial.getMovies();
            Collection<XtreamVodStream> newMovies = new ArrayList<>();
            for (XtreamVodStream xtreamVodStream : movies) {
                if (this.movieIds.add(Integer.valueOf(xtreamVodStream.getStreamId()))) {
                    newMovies.add(xtreamVodStream);
                }
            }
            List<XtreamVodStream> list = (List<XtreamVodStream>) newMovies;
            if (!list.isEmpty()) {
                this.movieWriter.add(list);
                Iterator<XtreamLiveCategory> it = partial.getVodCategories().iterator();
                while (it.hasNext()) {
                    XtreamLiveCategory xtreamLiveCategory = (XtreamLiveCategory) it.next();
                    this.vodCategories.putIfAbsent(xtreamLiveCategory.getCategoryId(), xtreamLiveCategory);
                }
                moviesAdded = true;
            }
            Iterable<XtreamSeries> seriesItems = partial.getSeries();
            Collection<XtreamSeries> newSeries = new ArrayList<>();
            for (XtreamSeries xtreamSeries : seriesItems) {
                if (this.seriesIds.add(Integer.valueOf(xtreamSeries.getSeriesId()))) {
                    newSeries.add(xtreamSeries);
                }
            }
            List<XtreamSeries> list2 = (List<XtreamSeries>) newSeries;
            if (!list2.isEmpty()) {
                this.seriesWriter.add(list2);
                Iterator<XtreamLiveCategory> it2 = partial.getSeriesCategories().iterator();
                while (it2.hasNext()) {
                    XtreamLiveCategory xtreamLiveCategory2 = (XtreamLiveCategory) it2.next();
                    this.seriesCategories.putIfAbsent(xtreamLiveCategory2.getCategoryId(), xtreamLiveCategory2);
                }
                seriesAdded = true;
            }
        }
        changed = false;
        // Publishing partial results is only done while nothing was saved before.
        if (!this.showProgressively) {
            return changed;
        }
        // Both publish calls share one timestamp, and each gets a copied list, so later drains
        // cannot change what was published.
        long now = System.currentTimeMillis();
        boolean published = changed;
        if (moviesAdded) {
            published = changed | this.movieWriter.publish(now, CollectionsKt.toList(this.vodCategories.values()));
        }
        // The series publish runs only when this drain added a series; either publish returning
        // true makes the result true.
        return seriesAdded ? published | this.seriesWriter.publish(now, CollectionsKt.toList(this.seriesCategories.values())) : published;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * A null argument fails at getClass with a NullPointerException. Progressive publishing is
         * on only when savedAt reports at most 0 for both "vod" and "series" under this key; any
         * Throwable from savedAt turns it off.
         */
        public static StalkerLiveWriters forUpdate(Context ctx, String url, String mac, String timezone) {
            ctx.getClass();
            url.getClass();
            mac.getClass();
            timezone.getClass();
            CatalogDb catalogDb = CatalogDb.INSTANCE;
            String key = catalogDb.keyOf(url, mac, timezone);
            boolean nothingSaved;
            try {
                nothingSaved = catalogDb.savedAt(ctx, key, "vod") <= 0 && catalogDb.savedAt(ctx, key, "series") <= 0;
            } catch (Throwable e) {
                nothingSaved = false;
            }
            return new StalkerLiveWriters(url, nothingSaved, CatalogCache.INSTANCE.vodWriter(ctx, url, mac, timezone), CatalogCache.INSTANCE.seriesWriter(ctx, url, mac, timezone), null);
        }
    }
}
