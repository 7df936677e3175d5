/*
 * Defines three buffering profiles, each with a fixed key and four fixed millisecond durations
 * chosen by a switch on the constant, and maps a stored key back to its profile, with BALANCED as
 * the default.
 */
package com.galvotia.player.data.settings;

import java.util.Iterator;

import java.util.Objects;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.NoWhenBranchMatchedException;
import java.util.List;
import java.util.Arrays;

public enum BufferMode {

    LOW_LATENCY("low_latency"),

    BALANCED("balanced"),

    UNSTABLE("unstable");

    public static final Companion Companion = new Companion(null);

    /**
     * The stored form of the mode; the lookup in from is exact and case-sensitive.
     */
    private final String key;

    private static final List ENTRIES = Arrays.asList(values());

    BufferMode(String key) {
        this.key = key;
    }

    public static List getEntries() {
        return ENTRIES;
    }

    public final String getKey() {
        return key;
    }

    /**
     * Buffer durations in milliseconds.
     */
    public final int getMinBufferMs() {
        // Durations grow from LOW_LATENCY to UNSTABLE. In every mode they rise from
        // bufferForPlayback to bufferForRebuffer to minBuffer to maxBuffer; for BALANCED that is
        // 2500, 5000, 30000 and 120000.
        int i;
        switch (this) {
            case LOW_LATENCY:
                i = 15000;
                break;
            case BALANCED:
                i = 30000;
                break;
            case UNSTABLE:
                i = 60000;
                break;
            // Unreachable for the three constants; a new constant without a case here makes this
            // getter throw.
            default:
                throw new NoWhenBranchMatchedException();
        }
        return i;
    }

    /**
     * The upper bound for each mode is 50000, 120000 or 240000 ms. That is four times the minimum
     * for BALANCED and UNSTABLE, and about 3.3 times for LOW_LATENCY.
     */
    public final int getMaxBufferMs() {
        int i;
        switch (this) {
            case LOW_LATENCY:
                i = 50000;
                break;
            case BALANCED:
                i = 120000;
                break;
            case UNSTABLE:
                i = 240000;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return i;
    }

    /**
     * The shortest of the four durations in each mode: 1200, 2500 or 4000 ms.
     */
    public final int getBufferForPlaybackMs() {
        int i;
        switch (this) {
            case LOW_LATENCY:
                i = 1200;
                break;
            case BALANCED:
                i = 2500;
                break;
            case UNSTABLE:
                i = 4000;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return i;
    }

    /**
     * Above the playback value of the same mode in each case: 2500, 5000 or 9000 ms.
     */
    public final int getBufferForRebufferMs() {
        int i;
        switch (this) {
            case LOW_LATENCY:
                i = 2500;
                break;
            case BALANCED:
                i = 5000;
                break;
            case UNSTABLE:
                i = 9000;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return i;
    }

    public static BufferMode from(String key) { return Companion.from(key); }

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /** The mode with the given key, BALANCED if none matches. */
        public final BufferMode from(String key) {
            // Returns the first constant in declaration order whose key equals the argument; a
            // null or unknown key such as "stable" falls back to BALANCED.
            Object candidate;
            Iterator iterator = BufferMode.getEntries().iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    candidate = null;
                    break;
                }
                candidate = iterator.next();
                if (Objects.equals(((BufferMode) candidate).getKey(), key)) {
                    break;
                }
            }
            BufferMode mode = (BufferMode) candidate;
            Object obj = mode;
            if (mode == null) {
                Object fallback = BufferMode.BALANCED;
                obj = fallback;
            }
            return (BufferMode) obj;
        }

        private Companion() {
        }
    }

}
