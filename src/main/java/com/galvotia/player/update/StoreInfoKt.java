/*
 * Single boolean constant, false; as a static final primitive it is inlined at compile time into
 * any code that reads it.
 */
package com.galvotia.player.update;

public final class StoreInfoKt {
    public static final boolean DONATIONS_ENABLED = false;
}
