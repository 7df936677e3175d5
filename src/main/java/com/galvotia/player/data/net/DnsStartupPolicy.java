package com.galvotia.player.data.net;

import java.util.Iterator;

import unnamed.ConstructorMarker;
import unnamed.EnumLists;
import unnamed.Equality;
import unnamed.ReadableList;

/**
 * Startup choice for the DNS fallback: ask, always use it, or never. Unknown keys read as ASK.
 */
public enum DnsStartupPolicy {
    ASK("ask"),
    ALWAYS("always"),
    NEVER("never");

    private static final ReadableList entriesList;
    public static final Companion Companion;
    /**
     * from matches stored values against these keys, so renaming one makes older stored values
     * read as ASK.
     */
    private final String key;

    public static final class Companion {
        public Companion(ConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /**
         * Exact match over all entries; null or unknown keys return ASK instead of failing.
         */
        public final DnsStartupPolicy from(String str) {
            Object obj;
            Iterator it = DnsStartupPolicy.getEntries().iterator();
            while (true) {
                if (!it.hasNext()) {
                    obj = null;
                    break;
                }
                obj = it.next();
                if (Equality.areEqual(((DnsStartupPolicy) obj).getKey(), str)) {
                    break;
                }
            }
            DnsStartupPolicy dnsStartupPolicy = (DnsStartupPolicy) obj;
            return dnsStartupPolicy == null ? DnsStartupPolicy.ASK : dnsStartupPolicy;
        }
    }

    static {
        entriesList = EnumLists.of(values());
        Companion = new Companion(null);
    }

    DnsStartupPolicy(String str) {
        this.key = str;
    }

    public static ReadableList getEntries() {
        return entriesList;
    }

    public final String getKey() {
        return this.key;
    }
}
