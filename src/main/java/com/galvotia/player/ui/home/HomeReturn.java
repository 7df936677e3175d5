/*
 * Remembers, across the whole process, which home row and which item key to bring focus back to,
 * in two volatile static fields that set writes together and clear resets to null.
 */
package com.galvotia.player.ui.home;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class HomeReturn {

    public static final HomeReturn INSTANCE = new HomeReturn();
    public static final int $stable = 8;

    private static volatile String row;

    private static volatile Object key;

    private HomeReturn() {
    }

    public final String getRow() {
        return row;
    }

    public final void setRow(String str) {
        row = str;
    }

    public final Object getKey() {
        return key;
    }

    public final void setKey(Object obj) {
        key = obj;
    }

    public static void set(String str, Object obj) {
        row = str;
        key = obj;
    }

    public final void clear() {
        row = null;
        key = null;
    }

    /**
     * Gives -1 when the row differs or key isn't in list; areEqual treats two nulls as equal.
     */
    public final int indexIn(String str, List<? extends Object> list) {
        return Intrinsics.areEqual(row, str) ? list.indexOf(key) : -1;
    }
}
