package com.galvotia.player.ui.theme;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

import unnamed.Failure;
import unnamed.FloatHolder;
import unnamed.ListFactory;
import unnamed.RangeUtils;
import unnamed.ValueDelegate;

/**
 * Process-wide TV zoom. The setter is private and its callers pass only list entries, so the value
 * is always 1.0 or one of the levels.
 */
public final class UiZoom {
    public static final int $stable;

    private static final List<Float> levels;

    private static final ValueDelegate valueDelegate;

    private static boolean loaded;

    public static final UiZoom INSTANCE = new UiZoom();
    public static final float DEFAULT_TV = 1.0f;
    private static final String PREFS = "galvotia_ui_zoom";
    /**
     * Saved values are read only from this key, and a value saved under another key is ignored.
     */
    private static final String KEY = "zoom_v3";

    private UiZoom() {
    }

    static {
        $stable = 8;
        levels = ListFactory.listOf(new Float[]{1.0f, 1.1f, 1.2f, 1.3f, 1.4f});
        valueDelegate = new FloatHolder(1.0f);
    }

    public final List<Float> getLevels() {
        return levels;
    }

    public final float getValue() {
        return ((FloatHolder) valueDelegate).getFloatValue();
    }

    private final void setValue(float f) {
        ((FloatHolder) valueDelegate).setFloatValue(f);
    }

    /**
     * For example, 1.1 gives 110.
     */
    public final int getPercent() {
        return Math.round(getValue() * 100.0f);
    }

    // Index of the level closest to the given zoom.
    private final int indexOf(float f) {
        Integer closestTo;
        List<Float> list = levels;
        Iterator it = ListFactory.indices(list).iterator();
        if (!it.hasNext()) {
            closestTo = null;
        } else {
            Object next = it.next();
            if (!it.hasNext()) {
                closestTo = (Integer) next;
            } else {
                int iIntValue = ((Number) next).intValue();
                float fAbs = Math.abs(list.get(iIntValue).floatValue() - f);
                do {
                    Object next2 = it.next();
                    int iIntValue2 = ((Number) next2).intValue();
                    float fAbs2 = Math.abs(levels.get(iIntValue2).floatValue() - f);
                    // Strict comparison means a tie keeps the lower index.
                    if (Float.compare(fAbs, fAbs2) > 0) {
                        next = next2;
                        fAbs = fAbs2;
                    }
                } while (it.hasNext());
                closestTo = (Integer) next;
            }
        }
        Integer num = closestTo;
        if (num != null) {
            return num.intValue();
        }
        // Reached only when the levels list is empty.
        return 0;
    }

    public final boolean getCanZoomIn() {
        return indexOf(getValue()) < ListFactory.lastIndex(levels);
    }

    public final boolean getCanZoomOut() {
        return indexOf(getValue()) > 0;
    }

    public final void load(Context context) {
        if (loaded) {
            return;
        }
        loaded = true;
        Object first;
        try {
            first = context.getSharedPreferences(PREFS, 0).getFloat(KEY, DEFAULT_TV);
        } catch (Throwable th) {
            first = new Failure(th);
        }
        float floatValue = ((Number) (first instanceof Failure ? Float.valueOf(DEFAULT_TV) : first)).floatValue();
        // Snaps the saved value to a level. For example, a stored 1.33 becomes 1.3.
        setValue(levels.get(INSTANCE.indexOf(floatValue)).floatValue());
    }

    /**
     * Unlike TextScale.select, this snaps to a level first and saves the snapped value. A failed
     * write is swallowed.
     */
    public final void select(Context context, float f) {
        setValue(levels.get(indexOf(f)).floatValue());
        try {
            context.getSharedPreferences(PREFS, 0).edit().putFloat(KEY, getValue()).apply();
        } catch (Throwable unused) {
        }
    }

    /**
     * Moves by i levels, clamped to the ends. For example, +5 from 1.3 gives 1.4, and -1 from 1.0
     * stays at 1.0 but is still saved.
     */
    public final void step(Context context, int i) {
        select(context, levels.get(RangeUtils.clamp(indexOf(getValue()) + i, 0, ListFactory.lastIndex(levels))).floatValue());
    }
}
