package com.galvotia.player.ui.login;

import android.net.Uri;

import unnamed.MutableState2;
import unnamed.StateFactory;

/**
 * Process-wide picker state. The uri and name start null, and the signal starts at 0.
 */
final class M3uPick {
    public static final M3uPick INSTANCE = new M3uPick();
    private static final MutableState2 uriState = StateFactory.mutableStateOf(null);
    private static final MutableState2 nameState = StateFactory.mutableStateOf(null);
    private static final MutableState2 openSignalState = StateFactory.mutableStateOf(0);

    private M3uPick() {
    }

    /**
     * Returns null until setName is called.
     */
    public final String getName() {
        return (String) nameState.getValue();
    }

    /**
     * Unboxed through Number, so any stored numeric value reads back as an int.
     */
    public final int getOpenSignal() {
        return ((Number) openSignalState.getValue()).intValue();
    }

    /**
     * Returns null until setUri is called.
     */
    public final Uri getUri() {
        return (Uri) uriState.getValue();
    }

    public final void setName(String str) {
        nameState.setValue(str);
    }

    public final void setOpenSignal(int i) {
        openSignalState.setValue(i);
    }

    public final void setUri(Uri uri) {
        uriState.setValue(uri);
    }
}
