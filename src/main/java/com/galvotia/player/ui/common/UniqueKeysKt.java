/*
 * Produces one key per item, in item order, for lists whose keys must differ even when the key
 * callback repeats a value.
 */
package com.galvotia.player.ui.common;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** Builds keys with keyOf; a repeated key becomes "dup#index#key" so every key is unique. */
public final class UniqueKeysKt {

    public static <T> List<Object> uniqueKeys(List<? extends T> items, Function1 keyOf) {
        HashSet seen = new HashSet(items.size() * 2);
        ArrayList<Object> keys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
        Iterator<? extends T> it = items.iterator();
        int i = 0;
        while (it.hasNext()) {
            T item = it.next();
            int next = i + 1;
            // The index counter is checked before each use, so an int overflow past
            // Integer.MAX_VALUE items throws instead of wrapping negative.
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            Object k = keyOf.invoke(item);
            // The first occurrence keeps its raw key. For example, callback keys a, b, a become a,
            // b, dup#2#a.
            if (!seen.add(k)) {
                k = "dup#" + i + "#" + k;
            }
            keys.add(k);
            i = next;
        }
        return keys;
    }
}
