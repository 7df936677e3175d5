/*
 * Tracks, for each server key, which of four numeric catch-up formats (0..3) to use. Confirmed
 * choices live in saved and are written to SharedPreferences. A candidate under trial lives in
 * trying and overrides saved until it is confirmed or the cycle ends. init loads the stored values
 * and enables persistence. of reads the current format, next advances the trial, and confirm
 * adopts it. Keys come from keyOf.
 */
package com.galvotia.player.data.xtream;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.text.StringsKt;

public final class CatchupFormat {

    public static final int $stable = 8;

    public static final int PATH = 0;

    public static final int PHP = 1;

    public static final int HLS = 2;

    public static final int PATH_UTC = 3;

    private static final int COUNT = 4;

    private static final String PREFS = "galvotia_catchup_format";

    /**
     * Confirmed format for each key. These values are loaded by init and updated by confirm.
     */
    private static final ConcurrentHashMap<String, Integer> saved = new ConcurrentHashMap<>();

    /**
     * Format currently being tried for each key. of returns it ahead of the saved one.
     */
    private static final ConcurrentHashMap<String, Integer> trying = new ConcurrentHashMap<>();

    private static volatile SharedPreferences prefs;

    public static final CatchupFormat INSTANCE = new CatchupFormat();

    private CatchupFormat() {
    }

    public static void init(Context context) {
        // Loads only while prefs is still null. Stored entries that are not Integers are skipped.
        if (prefs == null) {
            SharedPreferences p = context.getApplicationContext().getSharedPreferences("galvotia_catchup_format", 0);

            Map all = p.getAll();
            Iterator iterator = all.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry e = (Map.Entry) iterator.next();
                String key = (String) e.getKey();
                Object value = e.getValue();
                Integer number = value instanceof Integer ? (Integer) value : null;
                if (number != null) {
                    int v = number.intValue();
                    saved.put(key, v);
                }
            }

            // prefs is set only after loading, so confirm persists only once init has run.
            prefs = p;
        }
    }

    public static String keyOf(String url) {
        String joined = StringsKt.trim((CharSequence) url).toString();
        String result = StringsKt.trimEnd(joined, new char[]{'/'});
        Locale locale = Locale.ROOT;
        result = result.toLowerCase(locale);
        return result;
    }

    public static int of(String key) {
        Integer pending = trying.get(key);
        if (pending != null) {
            return pending.intValue();
        } else {
            Integer stored = saved.get(key);
            // A key with no trial and nothing saved reads as 0 (PATH).
            return stored != null ? stored.intValue() : 0;
        }
    }

    // Moves to the next format; returns false once it wraps back to the saved one.
    public static boolean next(String key) {
        // Example with saved 1 and no trial: calls set the trial to 2, then 3, then 0, each
        // returning true. The fourth call reaches 1 again, clears the trial and returns false.
        int nx = (of(key) + 1) % 4;
        Integer stored = saved.get(key);
        int s = stored != null ? stored.intValue() : 0;
        boolean advanced = false;
        if (nx == s) {
            trying.remove(key);
            advanced = false;
        } else {
            trying.put(key, nx);
            advanced = true;
        }

        return advanced;
    }

    public static void confirm(String key) {
        // Does nothing without a pending trial. Without init the choice is kept in memory only.
        Integer pending = trying.remove(key);
        if (pending != null) {
            int v = pending.intValue();
            saved.put(key, v);
            SharedPreferences current = prefs;
            if (current != null) {
                SharedPreferences.Editor editor = current.edit();
                if (editor != null) {
                    SharedPreferences.Editor updated = editor.putInt(key, v);
                    if (updated != null) {
                        updated.apply();
                    }
                }
            }
        }
    }
}
