/*
 * Holds a list of live categories with a map of counts, plus a total summed once in the
 * constructor.
 */
package com.galvotia.player.ui.settings;

import com.galvotia.player.data.xtream.XtreamLiveCategory;

import java.util.List;
import java.util.Map;

public final class SettingsCategoryStats {

    private final List<XtreamLiveCategory> categories;
    private final Map<String, Integer> counts;
    private final int total;

    public SettingsCategoryStats(final List<XtreamLiveCategory> categories,
            final Map<String, Integer> counts) {
        this.categories = categories;
        this.counts = counts;
        int sum = 0;
        final Iterable<Integer> vals = counts.values();
        // Sums every map value: counts {a=3, b=5} give 8, and an empty map gives 0. The total does
        // not follow later changes to the map, a null value throws NullPointerException on
        // intValue, and an overflowing sum wraps as int arithmetic does.
        for (final Integer c : vals) sum += c.intValue();
        this.total = sum;
    }

    public final List<XtreamLiveCategory> getCategories() { return categories; }
    public final Map<String, Integer> getCounts() { return counts; }
    public final int getTotal() { return total; }
}
