/*
 * Keeps the saved keyword list in a process-wide StateFlow that is filled lazily from a JSON array
 * in SharedPreferences. Each entry is an object holding the word under "t" and the time it was
 * added under "at". ensure must run before the flow is read, which is why has, schedule and toggle
 * all call it first. toggle replaces the whole list, writes all of it back and then publishes it.
 * has and toggle compare words after trimming and SportDataKt.foldText, so two spellings that fold
 * alike count as one word.
 */
package com.galvotia.player.ui.live;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvotia.player.data.xtream.XtreamEpgProgram;
import com.galvotia.player.data.xtream.XtreamLiveChannel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.Result.Failure;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * Keyword alerts: for each saved word, schedule() searches the guide for programs containing it
 * that start after the word was added, and creates a reminder for each of them. The words persist
 * as JSON in the preferences; the reminders themselves live in {@link Reminders}.
 */
public final class KeywordAlerts {
    /**
     * A singleton instance exists, but every member below is static, so the instance holds no
     * state.
     */
    public static final KeywordAlerts INSTANCE = new KeywordAlerts();

    /**
     * prefs() and the key reads and writes below repeat these values as literals instead of using
     * the constants, so a rename has to change both places.
     */
    private static final String PREFS = "galvotia_preferences";
    private static final String K_LIST = "guide_keyword_alerts";
    /**
     * Starts empty and is only ever replaced with a new list, by ensure on first load and by
     * toggle on every change.
     */
    private static final MutableStateFlow _state = StateFlowKt.MutableStateFlow(CollectionsKt.emptyList());

    public static final StateFlow<List<KeywordAlert>> state = FlowKt.asStateFlow(_state);
    
    private KeywordAlerts() {}

    /**
     * Set only after _state has been filled, so once it is true later calls skip the preferences
     * read, even when the stored data failed to parse and left the list empty.
     */
    private static volatile boolean loaded;

    private static SharedPreferences prefs(Context context) { return context.getSharedPreferences("galvotia_preferences", 0); }

    /** Loads the saved words once; unreadable data yields an empty list. */
    public static void ensure(Context ctx) {
        String fallback = "[]";
        // Fails fast with a NullPointerException on a null context.
        ctx.getClass();
        if (loaded) { return; }
        MutableStateFlow pending = _state;
        Object result;
        try {
            // A missing key yields "[]", and the null check on the next line also falls back to
            // it, so an absent entry loads as an empty list.
            String stored = prefs(ctx).getString("guide_keyword_alerts", "[]");
            JSONArray array = new JSONArray(stored != null ? stored : fallback);
            Iterable indices = RangesKt.until(0, array.length());
            ArrayList list = new ArrayList<>();
            result = list;
            Iterator it = indices.iterator();
            while (it.hasNext()) {
                // optJSONObject returns null for entries that are not objects, and those are
                // skipped instead of failing the whole load.
                JSONObject item = array.optJSONObject(((IntIterator) it).nextInt());
                KeywordAlert alert;
                // An entry whose "t" is blank is dropped, and a missing "at" becomes 0. For
                // example, [{"t":"derby","at":5}, 3, {"t":"  "}] loads as one alert.
                if (item == null || StringsKt.isBlank((alert = new KeywordAlert(
                        Objects.requireNonNull(item.optString("t")), item.optLong("at"))).getText())) {
                    alert = null;
                }
                if (alert != null) {
                    list.add(alert);
                }
            }
        } catch (Throwable e) {
            // Any exception, such as malformed JSON, discards the whole list instead of keeping
            // the entries already read.
            result = new Failure(e);
        }
        Object value = result instanceof Failure ? CollectionsKt.emptyList() : result;
        pending.setValue(value);
        loaded = true;
    }
    
    public static StateFlow<List<KeywordAlert>> getState() { return state; }

    public static boolean has(Context context, String text) {
        context.getClass();
        text.getClass();
        ensure(context);
        // Folding the trimmed input lets lookups match exactly what toggle treats as the same
        // word.
        String folded = SportDataKt.foldText(StringsKt.trim(text).toString());
        Iterable data = (Iterable) _state.getValue();
        if (data instanceof Collection && ((Collection) data).isEmpty()) {
            return false;
        }
        for (KeywordAlert element : (Iterable<KeywordAlert>) data) {
            if (Intrinsics.areEqual(SportDataKt.foldText(element.getText()), folded)) {
                return true;
            }
        }
        return false;
    }

    /** Creates reminders for upcoming programs matching the saved words, scanning current EPG data. */
    public static void schedule(Context context, List<XtreamLiveChannel> channels) {
        context.getClass();
        channels.getClass();
        ensure(context);
        List list = (List) _state.getValue();
        if (list.isEmpty()) {
        } else {
            long now = System.currentTimeMillis();
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                KeywordAlert alert = (KeywordAlert) iterator.next();
                
                for (Pair<XtreamLiveChannel, XtreamEpgProgram> hit : GuideScanner.INSTANCE.searchPrograms(channels,
                        alert.getText(), now, 30, now)) {
                    XtreamLiveChannel channel = (XtreamLiveChannel) hit.getFirst();
                    XtreamEpgProgram program = (XtreamEpgProgram) hit.getSecond();
                    // Programs starting more than 60000 ms before the word was added are skipped.
                    // With addedAt = 1,000,000, a start of 939,999 is skipped and 940,000 is kept.
                    if (GuideDataKt.realStart(program) < alert.getAddedAt() - 60000L) {
                    } else {
                        Reminders reminders = Reminders.INSTANCE;
                        ProgramReminder reminder = reminders.build(context, channel, program, false);
                        // Skips reminders that Reminders reports as already fired, so a repeated
                        // scan does not add them back.
                        if (reminders.wasFired(reminder.getId())) {
                        } else {
                            reminders.add(context, reminder);
                        }
                    }
                }
            }
        }
    }
    
    /** Adds the word, or removes it when already saved; returns true when it was added. */
    public static boolean toggle(Context context, String text) {
        context.getClass();
        text.getClass();
        ensure(context);
        String label = StringsKt.trim(text).toString();
        // Inputs shorter than two characters after trimming, such as "a", are rejected without
        // touching the list or the preferences.
        if (label.length() < 2) { return false; }
        String key = SportDataKt.foldText(label);
        List prev = (List) _state.getValue();
        boolean present = false;
        if (prev == null || !prev.isEmpty()) {
            for (Object element : prev) {
                if (Intrinsics.areEqual(SportDataKt.foldText(((KeywordAlert) element).getText()), key)) {
                    present = true;
                    break;
                }
            }
        }
        List next;
        // Removal drops every entry whose folded text matches, including any duplicates.
        if (present) {
            next = new ArrayList<>();
            for (Object element : prev) {
                if (!Intrinsics.areEqual(SportDataKt.foldText(((KeywordAlert) element).getText()), key)) {
                    next.add(element);
                }
            }
        }
        else {
            // The trimmed label is stored unfolded and stamped with the current time, which later
            // bounds the matches in schedule.
            next = CollectionsKt.plus(prev, new KeywordAlert(label, System.currentTimeMillis()));
        }
        // The full list is serialised each time, so the stored JSON always mirrors next.
        JSONArray out = new JSONArray();
        try {
            for (Object element : next) {
                KeywordAlert alert = (KeywordAlert) element;
                out.put(new JSONObject().put("t", alert.getText()).put("at", alert.getAddedAt()));
            }
        } catch (JSONException e) {
            throw rethrow(e);
        }
        // apply() writes asynchronously, and the flow is updated straight after, so observers see
        // the change before it reaches disk.
        prefs(context).edit().putString("guide_keyword_alerts", out.toString()).apply();
        _state.setValue(next);
        // Adding grows the list and removing shrinks it, so comparing sizes tells which branch
        // ran.
        return next.size() > prev.size();
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original exception is thrown unchanged; the return
        // type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
