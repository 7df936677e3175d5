package com.galvotia.player.ui.theme;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

import unnamed.Failure;
import unnamed.FloatHolder;
import unnamed.ListFactory;
import unnamed.ValueDelegate;

/**
 * Process-wide text scale. The value lives in a static holder, so every caller reads and writes
 * the same scale.
 */
public final class TextScale {
    public static final int $stable;

    public static final TextScale INSTANCE = new TextScale();

    /**
     * Options the saved scale is snapped to on load. The select method does not snap to these.
     */
    private static final List<Float> options = ListFactory.listOf(new Float[]{0.9f, 1.0f, 1.1f, 1.2f});
    private static final String PREFS = "galvotia_text_scale";
    private static final String KEY = "scale";

    private static final ValueDelegate valueDelegate = new FloatHolder(1.0f);
    private static boolean loaded;

    private TextScale() {
    }

    static {
        $stable = 8;
    }

    public final List<Float> getOptions() {
        return options;
    }

    public final float getValue() {
        return ((FloatHolder) valueDelegate).getFloatValue();
    }

    public final void setValue(float f) {
        ((FloatHolder) valueDelegate).setFloatValue(f);
    }

    /**
     * Reads the saved scale at most once per process. If the read throws, the scale falls back to
     * 1.0 and is not read again.
     */
    public final void load(Context context) {
        Float closestTo;
        if (loaded) {
            return;
        }
        // Set before the read, so a failing preference lookup is never retried on later calls.
        loaded = true;
        Object first;
        try {
            first = context.getSharedPreferences(PREFS, 0).getFloat(KEY, 1.0f);
        } catch (Throwable th) {
            first = new Failure(th);
        }
        float floatValue = ((Number) (first instanceof Failure ? Float.valueOf(1.0f) : first)).floatValue();
        // Snap the stored scale to the nearest available option.
        Iterable iterable = options;
        Iterator it = iterable.iterator();
        if (!it.hasNext()) {
            closestTo = null;
        } else {
            Object next = it.next();
            if (!it.hasNext()) {
                closestTo = (Float) next;
            } else {
                float floatValue2 = ((Number) next).floatValue();
                float abs = Math.abs(floatValue2 - floatValue);
                do {
                    Object next2 = it.next();
                    float floatValue3 = ((Number) next2).floatValue();
                    float abs2 = Math.abs(floatValue3 - floatValue);
                    // Strict comparison means a tie keeps the earlier option. For example, a
                    // stored 1.17 snaps to 1.2.
                    if (Float.compare(abs, abs2) > 0) {
                        next = next2;
                        abs = abs2;
                    }
                } while (it.hasNext());
                closestTo = (Float) next;
            }
        }
        // Only an empty options list reaches the 1.0 fallback.
        setValue(closestTo != null ? closestTo.floatValue() : 1.0f);
    }

    /**
     * Stores the value exactly as given, without snapping. The write is asynchronous, and a failed
     * write is swallowed after the in-memory value has already changed.
     */
    public final void select(Context context, float f) {
        setValue(f);
        try {
            context.getSharedPreferences(PREFS, 0).edit().putFloat(KEY, f).apply();
        } catch (Throwable unused) {
        }
    }
}
