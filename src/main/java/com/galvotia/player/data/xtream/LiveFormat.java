/*
 * Remembers for each server whether live streams should use "ts" or "m3u8". Choices are held in a
 * concurrent map and mirrored to SharedPreferences once ensure has run. Lookups normalize the
 * given URL with keyOf, and preferredFor defaults to "ts". learnAllowed sets the preference from a
 * server's list of allowed extensions. formatOf and alternate read or swap a stream URL's
 * extension while keeping its query.
 */
package com.galvotia.player.data.xtream;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class LiveFormat {

    public static final int $stable = 8;

    public static final String TS = "ts";

    public static final String HLS = "m3u8";

    private static final String PREFS = "live_format";

    /**
     * Per-server format keyed by keyOf. Only "ts" or "m3u8" values are ever stored.
     */
    private static final ConcurrentHashMap<String, String> preferred = new ConcurrentHashMap<>();

    private static SharedPreferences prefs;

    public static final LiveFormat INSTANCE = new LiveFormat();

    private LiveFormat() {
    }

    public static String serverOf(String streamUrl) {
        Object parsed;
        try {
            parsed = Uri.parse(streamUrl);
        } catch (Throwable e) {
            parsed = e;
        }

        Uri u = (Uri) (parsed instanceof Throwable ? null : parsed);
        if (u != null) {
            String host = u.getHost();
            if (host != null) {
                String p = u.getPort() > 0 ? ":" + u.getPort() : "";
                String scheme = u.getScheme();
                if (scheme == null) {
                    scheme = "http";
                }

                return scheme + "://" + host + p;
            }
        }

        return streamUrl;
    }

    // Key is the lowercase host[:port], or the trimmed lowercase URL when no host can be parsed.
    private static String keyOf(String url) {
        String u = StringsKt.trimEnd(StringsKt.trim((CharSequence) url).toString(), new char[]{'/'});
        String withScheme = u;
        if (!StringsKt.contains(u, "://", false)) {
            withScheme = "http://" + u;
        }

        Object parsed;
        try {
            parsed = Uri.parse(withScheme);
        } catch (Throwable e) {
            parsed = e;
        }

        Uri uri = (Uri) (parsed instanceof Throwable ? null : parsed);
        String host = uri != null ? uri.getHost() : null;
        if (host != null) {
            host = host.toLowerCase(Locale.ROOT);
        }
        // Uri reports -1 when there is no port, so no ":port" is added.
        int port = uri != null ? uri.getPort() : -1;
        String key;
        if (host != null && !StringsKt.isBlank(host)) {
            key = host;
            if (port > 0) {
                key = host + ":" + port;
            }
        } else {
            key = u.toLowerCase(Locale.ROOT);
        }

        return key;
    }

    public static String preferredFor(String host) {
        String format = preferred.get(keyOf(host));
        // Servers with no recorded choice default to "ts".
        return format != null ? format : "ts";
    }

    public static void set(String host, String format) {
        // Any other format string is ignored. A write happens only when the value actually
        // changes.
        if (format.equals("ts") || format.equals("m3u8")) {
            String key = keyOf(host);
            if (!Intrinsics.areEqual(preferred.get(key), format)) {
                preferred.put(key, format);
                // Before ensure has run, the change stays in memory only.
                SharedPreferences current = prefs;
                if (current != null) {
                    SharedPreferences.Editor editor = current.edit();
                    if (editor != null) {
                        SharedPreferences.Editor updated = editor.putString(key, format);
                        if (updated != null) {
                            updated.apply();
                        }
                    }
                }
            }
        }
    }

    /**
     * synchronized and guarded by the null check, so the stored values load once. Only "ts" and
     * "m3u8" strings are taken.
     */
    public static synchronized void ensure(Context context) {
        if (prefs == null) {
            Context appContext = context.getApplicationContext();
            prefs = appContext.getSharedPreferences("live_format", 0);
            Map all = prefs.getAll();
            Iterator iterator = all.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry e = (Map.Entry) iterator.next();
                String key = (String) e.getKey();
                Object value = e.getValue();
                if (value instanceof String && (value.equals("ts") || value.equals("m3u8"))) {
                    preferred.put(key, (String) value);
                }
            }
        }

    }

    public static String formatOf(String streamUrl) {
        // The query is cut off first and the match ignores case. Example: "x/1.TS?t=1" gives "ts".
        // Any other ending gives null.
        String path = StringsKt.substringBefore(streamUrl, '?', streamUrl);
        String format = StringsKt.endsWith(path, ".ts", true) ? "ts" : (StringsKt.endsWith(path, ".m3u8", true) ? "m3u8" : null);
        return format;
    }

    public static String alternate(String streamUrl) {
        // With no '?', the tail is empty. Example: "x/1.ts?t=1" becomes "x/1.m3u8?t=1". Other
        // endings return null.
        int q = streamUrl.indexOf('?');
        if (q < 0) {
            q = streamUrl.length();
        }

        String path = streamUrl.substring(0, q);
        String tail = streamUrl.substring(q);
        if (StringsKt.endsWith(path, ".ts", true)) {
            return StringsKt.dropLast(path, 3) + ".m3u8" + tail;
        } else {
            return StringsKt.endsWith(path, ".m3u8", true) ? StringsKt.dropLast(path, 5) + ".ts" + tail : null;
        }
    }

    public static void learnAllowed(String url, List<String> allowedExt) {
        List<String> lc = new ArrayList<>(allowedExt.size());
        Iterator<String> extIterator = allowedExt.iterator();

        while (extIterator.hasNext()) {
            String ext = extIterator.next();
            String trimmed = StringsKt.trim((CharSequence) ext).toString();
            String lower = trimmed.toLowerCase(Locale.ROOT);
            // Entries are trimmed and lowercased, and blank ones are dropped below.
            lc.add(lower);
        }

        List<String> st = new ArrayList<>();
        Iterator<String> lcIterator = lc.iterator();

        while (lcIterator.hasNext()) {
            String item = lcIterator.next();
            if (item.length() > 0) {
                st.add(item);
            }
        }

        if (!st.isEmpty()) {
            boolean hasTs = st.contains("ts");
            boolean hasHls = st.contains("m3u8") || st.contains("hls");
            // Only a one-sided list changes the preference, and "hls" counts as "m3u8". A list
            // with both, neither, or nothing leaves the preference unchanged.
            if (!hasTs && hasHls) {
                set(url, "m3u8");
            } else if (hasTs && !hasHls) {
                set(url, "ts");
            }
        }
    }
}
