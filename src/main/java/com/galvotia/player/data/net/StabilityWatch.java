/*
 * Records app stability incidents (main-thread freezes, crashes, ANRs and low-memory exits) as
 * kind:time pairs in one SharedPreferences string, and decides whether enough recent ones exist to
 * make an offer to the user. install keeps the application context, appends the launch time to a
 * capped launch list and starts a background thread that probes the main looper. Freezes, crashes
 * below API 30 and previous-process exits on API 30+ all go through record, which does its
 * read-modify-write under a shared lock. Foreground state and a warm-up clock keep freezes and
 * crashes from the first minute of activity out. shouldOfferSoft counts events from the last seven
 * days unless the user declined recently, and accepted and decline clear the list.
 */
package com.galvotia.player.data.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class StabilityWatch {
    private static final String ANR = "A";
    private static final String CRASH = "C";
    private static final String FREEZE = "F";
    private static final long FREEZE_MS = 5000;
    private static final String K_DECLINED = "declined_at";
    private static final String K_EVENTS = "events";
    private static final String K_LAUNCHES = "launches";
    private static final int MAX_LAUNCHES = 12;
    private static final String MEMORY = "M";
    private static final int NEEDED = 3;
    public static final StabilityWatch INSTANCE = new StabilityWatch();
    private static final Object lock = new Object();
    private static final String PREFS = "liva_stability";
    /**
     * Null until install or onPreviousExit sets it, and record does nothing while it is null.
     */
    private static volatile Context app = null;
    private static volatile boolean foreground = false;
    /**
     * Uptime at install or at the latest onForeground, read by warmedUp.
     */
    private static volatile long activeSinceUptime;
    /**
     * 604800000 ms = 7 × 24 × 3600 × 1000, seven days; WARMUP_MS is one minute and QUIET_MS
     * (2592000000) is thirty days.
     */
    private static final long WINDOW_MS = 604800000;
    private static final long WARMUP_MS = 60000;
    private static final long QUIET_MS = 2592000000L;
    public static final int $stable = 8;

    private StabilityWatch() {
    }

    // Posts to the main thread and counts a post not served within FREEZE_MS as a freeze.
    public static void runFreezeLoop(Handler main) {
        // Each round uses a fresh flag, so a late reply from an earlier post cannot mark the
        // current one. An interrupt ends the loop; any other throwable backs off 10 s and the loop
        // starts again.
        while (true) {
            try {
                AtomicBoolean responded = new AtomicBoolean(false);
                main.post(() -> markResponded(responded));
                Thread.sleep(FREEZE_MS);
                // A freeze counts only when the post is still unserved after 5 s, the app is in
                // the foreground and a minute has passed since install or the return to
                // foreground.
                if (!responded.get() && foreground && INSTANCE.warmedUp()) {
                    INSTANCE.record(FREEZE, System.currentTimeMillis(), false);
                }
                // Waiting until the post runs means one long block yields a single freeze, not one
                // per 5 s probe; the 3 s sleep then spaces out the next probe.
                while (!responded.get()) {
                    Thread.sleep(500L);
                }
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
                return;
            } catch (Throwable e2) {
                try {
                    Thread.sleep(10000L);
                } catch (Throwable e3) {
                }
            }
        }
    }

    public static void markResponded(AtomicBoolean responded) {
        responded.set(true);
    }

    /**
     * Inverse of one readEvents part, e.g. ("F", 12345) becomes "F:12345".
     */
    public static CharSequence formatEvent(Pair event) {
        Object kind = event.getFirst();
        Object atMs = event.getSecond();
        return kind + ":" + atMs;
    }

    private final SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, 0);
    }

    /**
     * Splits on commas. Each part needs a non-blank kind before its first colon and a Long after
     * it; other parts are dropped, so "F:100,x,C:abc" gives just (F,100) and an empty string gives
     * an empty list.
     */
    private final List<Pair> readEvents(String raw) {
        Iterable parts = StringsKt.split(raw, new char[]{','}, false, 0);
        ArrayList<Pair> arrayList = new ArrayList<>();
        for (String part : (Iterable<String>) parts) {
            int colon = StringsKt.indexOf(part, ':', 0, false);
            String kind = colon == -1 ? "" : part.substring(0, colon);
            Long rawMs = StringsKt.toLongOrNull(StringsKt.substringAfter(part, ':', ""));
            Pair event = (!StringsKt.isBlank(kind) && rawMs != null) ? new Pair(kind, rawMs) : null;
            if (event != null) {
                arrayList.add(event);
            }
        }
        return arrayList;
    }

    /**
     * Does nothing before a context is known. sync=true (used by onCrash) commits before
     * returning; otherwise apply writes in the background. Any failure is swallowed, and the event
     * is then lost.
     */
    private final void record(String kind, long atMs, boolean sync) {
        final Context context = app;
        if (context == null) {
            return;
        }
        synchronized (lock) {
            try {
                SharedPreferences prefs = INSTANCE.prefs(context);
                String string = prefs.getString(K_EVENTS, "");
                List<Pair> events = INSTANCE.readEvents(string == null ? "" : string);
                // an ANR within ten minutes of a recorded freeze is the same incident
                if (Intrinsics.areEqual(kind, ANR) && !events.isEmpty()) {
                    for (Pair event : events) {
                        if (Intrinsics.areEqual(event.getFirst(), FREEZE)
                                && Math.abs(atMs - ((Number) event.getSecond()).longValue()) < 600000L) {
                            return;
                        }
                    }
                }
                // The cutoff is measured from the current wall time, not from atMs, so an exit
                // older than seven days is dropped right after being added.
                long cutoff = System.currentTimeMillis() - WINDOW_MS;
                Pair added = new Pair(kind, Long.valueOf(atMs));
                List merged = CollectionsKt.plus(events, added);
                ArrayList filtered = new ArrayList();
                int index = 0;
                while (index < merged.size()) {
                    Object item = merged.get(index);
                    index++;
                    Pair event = (Pair) item;
                    if (((Number) event.getSecond()).longValue() >= cutoff) {
                        filtered.add(item);
                    }
                }
                Comparator<Pair> byTime = (left, right) ->
                        ComparisonsKt.compareValues((Long) left.getSecond(), (Long) right.getSecond());
                // Sorting before takeLast keeps the 20 newest events in time order.
                List trimmed = CollectionsKt.takeLast(CollectionsKt.sortedWith(filtered, byTime), 20);
                SharedPreferences.Editor editor = prefs.edit().putString(K_EVENTS, INSTANCE.writeEvents(trimmed));
                if (sync) {
                    editor.commit();
                } else {
                    editor.apply();
                }
                ErrorJournal.INSTANCE.log("STABILITY", kind + " (" + trimmed.size() + " en 7 j)");
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Daemon, so the thread does not keep the process alive, and at priority 1
     * (Thread.MIN_PRIORITY), so it yields to other work.
     */
    private final void startFreezeWatch() {
        final Handler main = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(() -> runFreezeLoop(main), "LivaStabilityWatch");
        thread.setDaemon(true);
        thread.setPriority(1);
        thread.start();
    }

    /**
     * uptimeMillis stops during deep sleep, so the minute counts only time the device was awake.
     */
    private final boolean warmedUp() {
        return SystemClock.uptimeMillis() - activeSinceUptime >= WARMUP_MS;
    }

    private final String writeEvents(List<Pair> events) {
        // A limit of -1 joins every event with no truncation, giving the comma form readEvents
        // parses.
        return CollectionsKt.joinToString(events, ",", "", "", -1, "...", StabilityWatch::formatEvent);
    }

    /**
     * Clears events but keeps any decline time.
     */
    public final void accepted(Context context) {
        try {
            prefs(context).edit().remove(K_EVENTS).apply();
        } catch (Throwable e) {
        }
    }

    public final void decline(Context context) {
        try {
            // The stored time starts the thirty-day quiet period that shouldOfferSoft checks.
            prefs(context).edit().putLong(K_DECLINED, System.currentTimeMillis()).remove(K_EVENTS).apply();
        } catch (Throwable e) {
        }
    }

    public final void install(Context context) {
        // The unsynchronized check makes repeat calls return early, so only the call that first
        // sets app starts the watch thread.
        if (app != null) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        app = applicationContext;
        activeSinceUptime = SystemClock.uptimeMillis();
        try {
            SharedPreferences prefs = INSTANCE.prefs(applicationContext);
            String string = prefs.getString(K_LAUNCHES, "");
            Iterable parts = StringsKt.split(string == null ? "" : string, new char[]{','}, false, 0);
            ArrayList arrayList = new ArrayList();
            for (String part : (Iterable<String>) parts) {
                Long launchMs = StringsKt.toLongOrNull(part);
                if (launchMs != null) {
                    arrayList.add(launchMs);
                }
            }
            // Keeps the last twelve launches; with twelve stored, the oldest is dropped when the
            // new one is appended.
            List launches = CollectionsKt.takeLast(CollectionsKt.plus(arrayList, Long.valueOf(System.currentTimeMillis())), MAX_LAUNCHES);
            prefs.edit().putString(K_LAUNCHES, CollectionsKt.joinToString(launches, ",", "", "", -1, "...", null)).apply();
        } catch (Throwable e) {
        }
        INSTANCE.startFreezeWatch();
    }

    public static void onBackground() {
        foreground = false;
    }

    /**
     * From API 30 crashes are left to onPreviousExit, which records them from the exit reason.
     */
    public final void onCrash() {
        if (Build.VERSION.SDK_INT >= 30) {
            return;
        }
        if (!INSTANCE.warmedUp()) {
            return;
        }
        INSTANCE.record(CRASH, System.currentTimeMillis(), true);
    }

    public static void onForeground() {
        foreground = true;
        // Resetting the clock restarts the one-minute warm-up after each return to the foreground.
        activeSinceUptime = SystemClock.uptimeMillis();
    }

    /**
     * Only acts on API 30+; timeMs is the exit time, used both for the warm-up check and as the
     * event time.
     */
    public final void onPreviousExit(Context context, int reason, long timeMs) {
        if (Build.VERSION.SDK_INT >= 30) {
            String type;
            // exit reasons: 3 low memory, 4 and 5 crash, 6 ANR
            switch (reason) {
                case 3:
                    type = MEMORY;
                    break;
                case 4:
                case 5:
                    type = CRASH;
                    break;
                case 6:
                    type = ANR;
                    break;
                default:
                    return;
            }
            // Lets record write even when install has not run yet.
            if (app == null) {
                app = context.getApplicationContext();
            }
            Object obj;
            try {
                final SharedPreferences prefs = INSTANCE.prefs(context);
                String string = prefs.getString(K_LAUNCHES, "");
                Iterable parts = StringsKt.split(string == null ? "" : string, new char[]{','}, false, 0);
                ArrayList arrayList = new ArrayList();
                for (String part : (Iterable<String>) parts) {
                    Long launchMs = StringsKt.toLongOrNull(part);
                    if (launchMs != null) {
                        arrayList.add(launchMs);
                    }
                }
                obj = arrayList;
            } catch (Throwable e) {
                obj = null;
            }
            // Unreadable launch data falls back to an empty list, and the exit is then recorded.
            List list = (List) (obj == null ? CollectionsKt.emptyList() : obj);
            ArrayList previous = new ArrayList();
            for (Object next : list) {
                if (((Number) next).longValue() <= timeMs) {
                    previous.add(next);
                }
            }
            // exits during the first minute after a launch are ignored
            Long lastLaunch = (Long) CollectionsKt.lastOrNull(previous);
            // Launches are stored in append order, so the last one at or before timeMs preceded
            // the exit; launches at 1,000 and 50,000 with an exit at 80,000 give a gap of 30,000 <
            // 60,000, so it is ignored.
            if (lastLaunch != null && timeMs - lastLaunch.longValue() < WARMUP_MS) {
                return;
            }
            record(type, timeMs, false);
        }
    }

    public final boolean shouldOfferSoft(Context context) {
        try {
            final SharedPreferences prefs = INSTANCE.prefs(context);
            final long now = System.currentTimeMillis();
            // K_DECLINED defaults to 0, so a user who never declined passes; a decline ten days
            // ago fails the thirty-day test and gives false.
            if (now - prefs.getLong(K_DECLINED, 0L) >= QUIET_MS) {
                String string = prefs.getString(K_EVENTS, "");
                List<Pair> events = INSTANCE.readEvents(string == null ? "" : string);
                ArrayList recent = new ArrayList();
                for (Pair next : events) {
                    if (((Number) next.getSecond()).longValue() >= now - WINDOW_MS) {
                        recent.add(next);
                    }
                }
                // True once three or more events fall in the last seven days; any exception gives
                // false.
                return recent.size() >= NEEDED;
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }
}
