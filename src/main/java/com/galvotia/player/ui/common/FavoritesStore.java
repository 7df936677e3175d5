package com.galvotia.player.ui.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvotia.player.data.settings.PlaylistAccount;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import java.util.Collections;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Favorites live in one preferences file per store name. The id set decides membership, and a
 * separate comma-separated string only orders those ids.
 */
public final class FavoritesStore {
    public static final int $stable = 0;

    public static final String LIVE = "livestream_favorites";
    public static final String MOVIES = "livestream_vod_favorites";
    public static final String SERIES = "livestream_series_favorites";

    private static final String MIGRATION_PREFS = "galvotia_preferences";

    private static final String KEY = "stream_ids";
    private static final String KEY_ORDER = "stream_order";

    public static final FavoritesStore INSTANCE = new FavoritesStore();

    private FavoritesStore() { }

    public static String storeName(Context ctx, String name) {
        return AccountScope.store(ctx, name);
    }

    // Moves favorites from the unscoped store into the scoped one, once per store name.
    private static void claimLegacy(Context ctx, String name, String scoped) {
        // When scoping leaves the name unchanged, the legacy store is the scoped store, and
        // clearing it below would erase the favorites.
        if (Objects.equals(scoped, name)) return;
        String flag = "legacy_favorites_claimed_" + name;
        SharedPreferences guard = ctx.getSharedPreferences(MIGRATION_PREFS, Context.MODE_PRIVATE);
        if (guard.getBoolean(flag, false)) return;
        // The flag is set before the copy, so each store name is claimed at most once and legacy
        // data written later is never picked up.
        guard.edit().putBoolean(flag, true).apply();

        SharedPreferences legacy = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
        Set<String> old = legacy.getStringSet(KEY, Collections.emptySet());
        if (old == null) {
            old = Collections.emptySet();
        }
        if (!old.isEmpty()) {
            SharedPreferences current = ctx.getSharedPreferences(scoped, Context.MODE_PRIVATE);
            // An existing scoped set wins. Legacy ids only fill a scoped store that has none, and
            // the legacy order string is not copied.
            if (current.getStringSet(KEY, null) == null) {
                current.edit().putStringSet(KEY, old).apply();
            }
        }
        // The legacy store is cleared even when nothing was copied.
        legacy.edit().clear().apply();
    }

    public static List<Integer> load(Context ctx, String name) {
        String scoped = storeName(ctx, name);
        claimLegacy(ctx, name, scoped);
        return read(ctx.getSharedPreferences(scoped, Context.MODE_PRIVATE));
    }

    /**
     * Unlike load, this reads the account's store directly and never claims legacy data.
     */
    public static List<Integer> loadFor(Context ctx, String name, PlaylistAccount acc) {
        return read(ctx.getSharedPreferences(AccountScope.storeFor(ctx, name, acc), Context.MODE_PRIVATE));
    }

    // Returns the stored ids in their saved order; ids missing from that order follow at the end.
    private static List<Integer> read(SharedPreferences p) {
        Set<String> raw = p.getStringSet(KEY, Collections.emptySet());
        if (raw == null) {
            raw = Collections.emptySet();
        }
        List<Integer> ids = new ArrayList();
        for (String s : raw) {
            Integer valueOf = StringsKt.toIntOrNull(s);
            if (valueOf != null) {
                ids.add(valueOf);
            }
        }
        // An empty set, or one with no parseable ids, gives an empty list whatever the order
        // string says.
        if (ids.isEmpty()) {
            return Collections.emptyList();
        }
        Set<Integer> members = CollectionsKt.toHashSet(ids);

        String str = p.getString(KEY_ORDER, null);
        List<Integer> saved = new ArrayList();
        // A missing order string parses to no entries, so every id is appended in set iteration
        // order.
        for (String s2 : StringsKt.split(str != null ? str : "", new char[]{','}, false, 0)) {
            Integer num = StringsKt.toIntOrNull(StringsKt.trim((CharSequence) s2).toString());
            if (num != null) {
                saved.add(num);
            }
        }
        // Example: set {3,5,7} with order "7, 9,3,7". Unknown 9 is dropped, the repeated 7
        // collapses, and 5 is appended, giving [7,3,5].
        List<Integer> kept = new ArrayList<>(saved);
        Iterator it = kept.iterator();
        while (it.hasNext()) {
            if (!members.contains(Integer.valueOf(((Number) it.next()).intValue()))) {
                it.remove();
            }
        }
        List<Integer> ordered = CollectionsKt.distinct(kept);
        // Every member already has a place in the order, so nothing needs appending.
        if (ordered.size() == members.size()) {
            return ordered;
        }

        Set<Integer> seen = CollectionsKt.toHashSet(ordered);
        List<Integer> append = new ArrayList();
        for (Object id : ids) {
            if (seen.add(Integer.valueOf(((Number) id).intValue()))) {
                append.add((Integer) id);
            }
        }
        return CollectionsKt.plus(ordered, append);
    }

    public static void save(Context ctx, String name, List<Integer> ids) {
        write(ctx.getSharedPreferences(storeName(ctx, name), Context.MODE_PRIVATE), ids);
    }

    public static void saveFor(Context ctx, String name, PlaylistAccount acc, List<Integer> ids) {
        write(ctx.getSharedPreferences(AccountScope.storeFor(ctx, name, acc), Context.MODE_PRIVATE), ids);
    }

    private static void write(SharedPreferences p, List<Integer> ids) {
        // Repeated ids keep their first position. Set and order string go in one edit so they
        // never describe different lists.
        List<Integer> ordered = CollectionsKt.distinct(ids);
        List<String> stored = new ArrayList<>(ordered.size());
        Iterator it = ordered.iterator();
        while (it.hasNext()) {
            stored.add(String.valueOf(((Number) it.next()).intValue()));
        }
        String orderStr = String.join(",", stored);
        p.edit().putStringSet(KEY, CollectionsKt.toSet(stored)).putString(KEY_ORDER, orderStr).apply();
    }

    // Moves id to the position of the nearest entry in subset in the direction of step;
    // Integer.MIN_VALUE moves it to the front.
    public static List<Integer> moved(List<Integer> ordered, int id, int step, Set<Integer> subset) {
        Integer valueOf;
        int n = ordered.size();
        List<Integer> out = new ArrayList<>(ordered);
        int i = out.indexOf(id);
        if (i < 0) {
            return ordered;
        }
        if (step == Integer.MIN_VALUE) {
            valueOf = 0;
        } else {
            Object obj = null;
            if (step < 0) {
                Iterator<Integer> it = RangesKt.downTo(i - 1, 0).iterator();
                while (true) {
                    if (!it.hasNext()) {
                        valueOf = null;
                        break;
                    }
                    Object next = it.next();
                    if (subset.contains(out.get(((Number) next).intValue()))) {
                        obj = next;
                        valueOf = (Integer) obj;
                        break;
                    }
                }
            } else {
                Iterator<Integer> it2 = RangesKt.until(i + 1, n).iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        valueOf = null;
                        break;
                    }
                    Object next2 = it2.next();
                    if (subset.contains(out.get(((Number) next2).intValue()))) {
                        obj = next2;
                        valueOf = (Integer) obj;
                        break;
                    }
                }
            }
            if (valueOf == null) {
                return ordered;
            }
        }
        // Example: [1,2,3,4,5], id 4, step -1, subset {2,4} gives j=1 and [1,4,2,3,5]. Moving up
        // lands before the neighbour, moving down lands after it.
        int j = valueOf.intValue();
        out.remove(i);
        // After the removal j is still at most the new size, so the clamp does not shift a found
        // position.
        out.add(RangesKt.coerceIn(j, 0, out.size()), Integer.valueOf(id));
        return out;
    }

    /**
     * Returns the items whose id appears in order, sorted by that id's first position. Items whose
     * id is not listed are left out.
     */
    public static <T> List<T> inOrder(List<? extends T> items, List<Integer> order, Function1<? super T, Integer> id) {
        // An empty order yields no items rather than all of them.
        if (order.isEmpty() || items.isEmpty()) {
            return Collections.emptyList();
        }
        Map<Integer, Integer> rank = new HashMap(order.size() * 2);
        int i = 0;
        for (Object obj : order) {
            int i2 = i + 1;
            int intValue = ((Number) obj).intValue();
            // A repeated id keeps the rank of its first occurrence.
            if (!rank.containsKey(Integer.valueOf(intValue))) {
                rank.put(Integer.valueOf(intValue), i);
            }
            i = i2;
        }

        Collection<T> arrayList = new ArrayList<>();
        Iterator<? extends T> it = items.iterator();
        while (it.hasNext()) {
            T item = it.next();
            if (rank.containsKey(id.invoke(item))) {
                arrayList.add(item);
            }
        }

        Comparator<T> comparator = new Comparator<T>() {
            @Override
            public final int compare(T o, T o2) {
                Integer num = (Integer) rank.get(id.invoke(o));
                int intValue2 = num != null ? num.intValue() : Integer.MAX_VALUE;
                Integer num2 = (Integer) rank.get(id.invoke(o2));
                return Integer.compare(intValue2, num2 != null ? num2.intValue() : Integer.MAX_VALUE);
            }
        };
        return CollectionsKt.sortedWith(arrayList, comparator);
    }
}
