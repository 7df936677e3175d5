/*
 * Stores per-title resume positions in an account-scoped SharedPreferences file and reads them
 * back as positions or progress fractions. For each key, the position sits under the key itself,
 * the duration under key_dur and a finished marker under key_done. save writes nothing while
 * private mode is on. Every write path calls WatchMarks.bump after it changes stored state.
 */
package com.galvotia.player.ui.common;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.ranges.RangesKt;

public final class PlaybackPositions {
    public static final int $stable = 0;
    /**
     * Positions under 15 seconds are not kept, and positions within 60 seconds of the end count as
     * finished.
     */
    private static final long MIN_SAVE_MS = 15000;
    private static final long NEAR_END_MS = 60000;
    private static final String PREFS = "galvotia_playback_positions";
    public static final PlaybackPositions INSTANCE = new PlaybackPositions();

    private PlaybackPositions() {
    }

    /**
     * The file name comes from AccountScope, so each account has its own positions.
     */
    private static String prefsName(Context context) {
        return AccountScope.INSTANCE.store(context, PREFS);
    }

    public static String movieKey(int vodId) {
        return "movie_" + vodId;
    }

    public static String episodeKey(String episodeId) {
        episodeId.getClass();
        return "episode_".concat(episodeId);
    }

    public static void save(Context context, String key, long positionMs, long durationMs) {
        context.getClass();
        key.getClass();
        PrivateMode privateMode = PrivateMode.INSTANCE;
        privateMode.ensure(context);
        if (privateMode.getEnabled()) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(prefsName(context), 0);
        // The end check runs first. With duration 3,600,000 and position 3,550,000, the threshold
        // 3,540,000 is met, so the title is marked done. Any item shorter than 60 s with a known
        // duration is marked done whatever the position. A duration of 0 or less skips this check.
        if (durationMs > 0 && positionMs >= durationMs - NEAR_END_MS) {
            // Close to the end: mark as finished instead of keeping a position
            prefs.edit().remove(key).remove(key.concat("_dur")).putBoolean(key.concat("_done"), true).apply();
            WatchMarks.INSTANCE.bump();
            return;
        }
        // A position under 15 s clears any saved position but leaves an earlier done mark in
        // place.
        if (positionMs < MIN_SAVE_MS) {
            prefs.edit().remove(key).remove(key.concat("_dur")).apply();
            WatchMarks.INSTANCE.bump();
        } else {
            // A resumable position clears the done mark, so rewatching a finished title shows
            // partial progress again.
            prefs.edit().putLong(key, positionMs).putLong(key.concat("_dur"), durationMs).remove(key.concat("_done")).apply();
            WatchMarks.INSTANCE.bump();
        }
    }

    public static long get(Context context, String key) {
        context.getClass();
        key.getClass();
        return context.getSharedPreferences(prefsName(context), 0).getLong(key, 0L);
    }

    /**
     * Returns position divided by duration, clamped to 0..1; for example 1,800,000 over 3,600,000
     * gives 0.5. A done mark with no stored position gives 1.0. A missing or non-positive duration
     * gives 0.
     */
    public static float progress(Context context, String key) {
        context.getClass();
        key.getClass();
        SharedPreferences prefs = context.getSharedPreferences(prefsName(context), 0);
        long position = prefs.getLong(key, 0L);
        long duration = prefs.getLong(key.concat("_dur"), 0L);
        if (position <= 0 && prefs.getBoolean(key.concat("_done"), false)) {
            return 1.0f;
        }
        return duration > 0 ? RangesKt.coerceIn(((float) position) / duration, 0.0f, 1.0f) : 0.0f;
    }
}
