/*
 * Turns playback progress into watch marks and stores one mark per series. Composable readers
 * cache a mark per call site and recompute it when their argument changes or when a shared version
 * counter changes. updateSeries writes the series mark and calls bump, which changes the version
 * so every reader reads its mark again from PlaybackPositions or from the series preferences. bump
 * only ever changes the version on the main thread.
 */
package com.galvotia.player.ui.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ColorFactory;
import unnamed.Composer;
import unnamed.ComposerImpl;
import unnamed.EmptyComposerSlot;
import unnamed.Equality;
import unnamed.IntDelegate;
import unnamed.ListFactory;
import unnamed.MutableIntValue;

/**
 *  Watch marks for movies, series and episodes. The composable readers
 *  depend on the version, so bump() makes them read their marks again.
 */
public final class WatchMarks {

    public static final WatchMarks INSTANCE = new WatchMarks();

    /**
     * Fixed colours exposed through the getters below; nothing else in this class reads them.
     */
    private static final long GREEN = ColorFactory.ofLong(4280475755L);
    private static final long ORANGE = ColorFactory.ofLong(4294941230L);
    /**
     * Every reader passes this value to the composer's changed check, so any new value makes each
     * reader recompute on its next run.
     */
    private static final MutableIntValue versionDelegate = new IntDelegate(0);
    /**
     * Handler bound to the main looper, used to move increments made on other threads onto the
     * main thread.
     */
    private static final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());

    private WatchMarks() {}

    public long getGREEN_0d7_KjU() { return GREEN; }
    public long getORANGE_0d7_KjU() { return ORANGE; }

    public int getVersion() {
        return ((IntDelegate) versionDelegate).getValue();
    }

    private void setVersion(int value) {
        ((IntDelegate) versionDelegate).setValue(value);
    }

    /** Increments the version on the main thread. */
    public void bump() {
        // On the main thread the version is incremented at once. Otherwise the increment is posted
        // and runs later, so each of two posted bumps still adds one.
        if (Equality.equal(Looper.myLooper(), Looper.getMainLooper())) setVersion(getVersion() + 1);
        else main.post(WatchMarks::applyBump);
    }

    private static void applyBump() {
        INSTANCE.setVersion(INSTANCE.getVersion() + 1);
    }

    /**
     * 0.8 and above is watched, from 0.05 up to 0.8 is watching, and anything lower is none. For
     * example, 0.5 gives WATCHING and 0.04 gives NONE. NaN fails both comparisons and also gives
     * NONE.
     */
    public WatchMark of(float progress) {
        if (progress >= 0.8f) return WatchMark.WATCHED;
        if (progress >= 0.05f) return WatchMark.WATCHING;
        return WatchMark.NONE;
    }

    private static final String SERIES_PREFS = "galvotia_series_marks";

    /**
     * The preferences file name passes through AccountScope, so each scope keeps its own series
     * marks.
     */
    private SharedPreferences seriesPrefs(Context ctx) {
        return ctx.getSharedPreferences(
                AccountScope.INSTANCE.store(ctx, SERIES_PREFS), Context.MODE_PRIVATE);
    }

    /**
     * Only "started" and "done" are recognized; a missing or any other value reads as NONE.
     */
    public WatchMark seriesMark(Context ctx, int seriesId) {
        String v = seriesPrefs(ctx).getString(String.valueOf(seriesId), null);
        if (v != null) switch (v) {
            case "started":
                return WatchMark.WATCHING;
            case "done":
                return WatchMark.WATCHED;
        }
        return WatchMark.NONE;
    }

    /** Stores "done" when every episode is watched, "started" when any has
     *  progress, and removes the mark otherwise. */
    public void updateSeries(Context ctx, int seriesId, List<String> episodeKeys) {
        // An empty episode list leaves any stored mark untouched instead of removing it.
        if (episodeKeys.isEmpty()) return;
        List<WatchMark> states = new ArrayList<>(ListFactory.collectionSizeOrDefault(episodeKeys, 10));
        Iterator<String> it = episodeKeys.iterator();
        while (it.hasNext()) {
            String k = it.next();
            WatchMark of = INSTANCE.of(PlaybackPositions.INSTANCE.progress(ctx, PlaybackPositions.INSTANCE.episodeKey(k)));
            states.add(of);
        }
        String next;
        boolean allWatched = true;
        for (WatchMark w : states) {
            if (w != WatchMark.WATCHED) {
                allWatched = false;
                break;
            }
        }
        // Episodes marked WATCHED, WATCHING and NONE give "started". All NONE gives null, which
        // removes the mark. All WATCHED gives "done".
        if (allWatched) {
            next = "done";
        } else {
            next = null;
            for (WatchMark w : states) {
                if (w != WatchMark.NONE) {
                    next = "started";
                    break;
                }
            }
        }
        String wanted = next;
        SharedPreferences p = seriesPrefs(ctx);
        String key = String.valueOf(seriesId);
        // An unchanged mark is not written and no bump happens, so readers are not invalidated for
        // nothing. A null wanted value equals a missing key.
        if (Equality.equal(p.getString(key, null), wanted)) return;
        SharedPreferences.Editor ed = p.edit();
        if (wanted == null) ed.remove(key);
        else ed.putString(key, wanted);
        ed.apply();
        // apply updates the in-memory preferences before returning, so readers that recompute
        // after this bump see the new mark.
        bump();
    }

    // ── readers ──

    public WatchMark episode(String episodeId, Composer composer, int changed) {
        // The version is read on every call and passed to changed below; this is what ties the
        // cached mark to bump.
        int version = getVersion();
        ComposerImpl m = (ComposerImpl) composer;
        Context ctx = (Context) m.consume(AndroidCompositionLocals_androidKt.LocalContext);
        // z combines the caller's changed flags with the composer's own comparison of the episode
        // id.
        boolean z = ((((changed & 0xe) ^ 6) > 4) && m.changed(episodeId)) || ((changed & 6) == 4);
        boolean invalid = m.changed(version) | z;
        Object value = m.rememberedValue();
        // The mark is recomputed on the first composition, when nothing is remembered yet, and
        // whenever the version or the id changes; otherwise the remembered mark is returned.
        if (invalid || value == EmptyComposerSlot.Empty) {
            value = of(PlaybackPositions.INSTANCE.progress(ctx, PlaybackPositions.INSTANCE.episodeKey(episodeId)));
            m.updateRememberedValue(value);
        }
        return (WatchMark) value;
    }

    public WatchMark movie(int streamId, Composer composer, int changed) {
        int version = getVersion();
        ComposerImpl m = (ComposerImpl) composer;
        Context ctx = (Context) m.consume(AndroidCompositionLocals_androidKt.LocalContext);
        // Same caching scheme as episode, keyed on the stream id and reading progress through
        // movieKey.
        boolean z = ((((changed & 0xe) ^ 6) > 4) && m.changed(streamId)) || ((changed & 6) == 4);
        boolean invalid = m.changed(version) | z;
        Object value = m.rememberedValue();
        if (invalid || value == EmptyComposerSlot.Empty) {
            value = of(PlaybackPositions.INSTANCE.progress(ctx, PlaybackPositions.INSTANCE.movieKey(streamId)));
            m.updateRememberedValue(value);
        }
        return (WatchMark) value;
    }

    /** Series: any started episode = watching, all watched = watched. */
    public WatchMark series(int seriesId, Composer composer, int changed) {
        int version = getVersion();
        ComposerImpl m = (ComposerImpl) composer;
        Context ctx = (Context) m.consume(AndroidCompositionLocals_androidKt.LocalContext);
        boolean z = ((((changed & 0xe) ^ 6) > 4) && m.changed(seriesId)) || ((changed & 6) == 4);
        boolean invalid = m.changed(version) | z;
        Object value = m.rememberedValue();
        if (invalid || value == EmptyComposerSlot.Empty) {
            // Reads the mark stored by updateSeries rather than the episodes themselves, so it
            // reflects the last updateSeries call and re-reads it after that call's bump.
            value = INSTANCE.seriesMark(ctx, seriesId);
            m.updateRememberedValue(value);
        }
        return (WatchMark) value;
    }

}
