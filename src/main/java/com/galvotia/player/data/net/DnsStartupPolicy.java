/*
 * Turns stored keys into policies by a linear search over the entries. from returns the first
 * entry whose key equals the given string exactly and falls back to ASK, so from("always") gives
 * ALWAYS while from("Always") or null gives ASK.
 */
package com.galvotia.player.data.net;

import java.util.Iterator;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Startup choice for the DNS fallback: ask, always use it, or never. Unknown keys read as ASK.
 */
public enum DnsStartupPolicy {
    ASK("ask"),
    ALWAYS("always"),
    NEVER("never");

    private static final EnumEntries entriesList;
    public static final Companion Companion;
    private final String key;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final DnsStartupPolicy from(String str) {
            Object obj;
            Iterator it = DnsStartupPolicy.getEntries().iterator();
            while (true) {
                if (!it.hasNext()) {
                    obj = null;
                    break;
                }
                obj = it.next();
                // Intrinsics.areEqual accepts a null str, and null matches no key.
                if (Intrinsics.areEqual(((DnsStartupPolicy) obj).getKey(), str)) {
                    break;
                }
            }
            DnsStartupPolicy dnsStartupPolicy = (DnsStartupPolicy) obj;
            return dnsStartupPolicy == null ? DnsStartupPolicy.ASK : dnsStartupPolicy;
        }
    }

    static {
        // Filled in the static initializer after the constants exist, so getEntries lists all
        // three in declaration order.
        entriesList = EnumEntriesKt.enumEntries(values());
        Companion = new Companion(null);
    }

    DnsStartupPolicy(String str) {
        this.key = str;
    }

    /** The form Kotlin callers use: DnsStartupPolicy.from(key). */
    public static DnsStartupPolicy from(String str) {
        return Companion.from(str);
    }

    public static EnumEntries getEntries() {
        return entriesList;
    }

    public final String getKey() {
        return this.key;
    }
}
