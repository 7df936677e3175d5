/*
 * Chooses the User-Agent for a stream URL and remembers, per host, an agent that worked there. A
 * non-blank user setting overrides everything, then an agent saved for the URL's host, then
 * DEFAULT; attempts puts that choice first and the fixed candidates after it. remember keeps
 * host-to-agent entries in a ConcurrentHashMap and, once init has loaded the preferences file into
 * that map, also writes them to it.
 */
package com.galvotia.player.data.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvotia.player.data.settings.SettingsStore;

import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class UserAgentFallback {
    public static final String DEFAULT = "GalvoTia/1.0 Android";
    public static final UserAgentFallback INSTANCE = new UserAgentFallback();
    /**
     * Fallback order tried after the primary agent.
     */
    private static final List<String> CANDIDATES = CollectionsKt.listOf(new String[]{"VLC/3.0.20 LibVLC/3.0.20", "TiviMate/5.1.6 (Android 11)", "IPTVSmartersPro", "Mozilla/5.0 (Linux; Android 11) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"});
    /**
     * Keyed by the lowercase host from hostOf.
     */
    private static final ConcurrentHashMap<String, String> byHost = new ConcurrentHashMap<>();
    private static final String PREFS = "user_agent_fallback";
    private static volatile SharedPreferences prefs;
    public static final int $stable = 8;

    private UserAgentFallback() {
    }

    /**
     * Trimmed user setting; any failure reading settings gives "".
     */
    private static String userSetting() {
        Object result;
        try {
            result = StringsKt.trim(SettingsStore.INSTANCE.getCurrent().getUserAgent()).toString();
        } catch (Throwable e) {
            result = null;
        }
        return (String) (result == null ? "" : result);
    }

    public static String agentFor(String url) {
        String userSetting = userSetting();
        if (StringsKt.isBlank(userSetting)) {
            userSetting = INSTANCE.savedFor(url);
            if (userSetting == null) {
                userSetting = DEFAULT;
            }
        }
        return userSetting;
    }

    public static List<String> attempts(String url) {
        // distinct keeps first occurrences, so if the primary agent is a candidate it stays first
        // and is not tried twice; a saved "IPTVSmartersPro" gives it, then VLC, TiviMate and
        // Mozilla.
        return CollectionsKt.distinct(CollectionsKt.plus(CollectionsKt.listOf(agentFor(url)), INSTANCE.getCANDIDATES()));
    }

    public final List<String> getCANDIDATES() {
        return CANDIDATES;
    }

    public final String hostOf(String url) {
        String clean = StringsKt.trim(StringsKt.removePrefix(StringsKt.trim(url).toString(), "m3u:")).toString();
        Object parsed;
        try {
            parsed = new URI(clean).getHost();
        } catch (Throwable th) {
            parsed = null;
        }
        String rawHost = (String) parsed;
        String host = null;
        if (rawHost != null) {
            String lowerCase = rawHost.toLowerCase(Locale.ROOT);
            host = StringsKt.trim(lowerCase).toString();
        }
        if (host == null) {
            host = "";
        }
        // Also reached for an empty URL, which then yields "".
        if (host.length() == 0) {
            // no parsable URI: take what sits between the scheme and the first '/' or ':'
            String rest = StringsKt.substringAfter(clean, "://", clean);
            rest = StringsKt.substringBefore(rest, '/', rest);
            host = StringsKt.substringBefore(rest, ':', rest).toLowerCase(Locale.ROOT);
        }
        return host;
    }

    /**
     * Double-checked on the volatile prefs field; prefs is set only after the saved entries are in
     * byHost, so a caller that sees it non-null also sees the loaded map. Non-string or blank
     * values are skipped.
     */
    public static void init(final Context context) {
        if (prefs != null) {
            return;
        }
        synchronized (INSTANCE) {
            if (prefs == null) {
                SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS, 0);
                try {
                    Map<String, ?> all = sharedPreferences.getAll();
                    for (Map.Entry entry : all.entrySet()) {
                        String host = (String) entry.getKey();
                        Object value = entry.getValue();
                        if ((value instanceof String) && !StringsKt.isBlank((CharSequence) value)) {
                            byHost.put(host, (String) value);
                        }
                    }
                } catch (Throwable th) {
                }
                prefs = sharedPreferences;
            }
        }
    }

    public final boolean looksBlocked(int status) {
        // True only for these status codes; every other code, including the other 4xx, gives
        // false.
        return status == 401 || status == 403 || status == 405 || status == 406 || status == 407 || status == 444 || status == 451 || status == 884;
    }

    /**
     * Ignored when no host can be found or the user has set an agent, since that setting wins in
     * agentFor anyway.
     */
    public static void remember(String url, String agent) {
        String host = INSTANCE.hostOf(url);
        if (host.length() == 0) {
            return;
        }
        if (!StringsKt.isBlank(userSetting())) {
            return;
        }
        // Success with DEFAULT deletes the saved entry, since agentFor already falls back to
        // DEFAULT.
        if (agent.equals(DEFAULT)) {
            if (byHost.remove(host) != null) {
                try {
                    SharedPreferences sharedPreferences = prefs;
                    if (sharedPreferences != null) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        if (editor != null) {
                            SharedPreferences.Editor editor2 = editor.remove(host);
                            if (editor2 != null) {
                                editor2.apply();
                            }
                        }
                    }
                } catch (Throwable th) {
                }
            }
            return;
        }
        // Writes only when the stored agent changes; before init the entry stays in memory only.
        if (!Intrinsics.areEqual(byHost.get(host), agent)) {
            byHost.put(host, agent);
            try {
                SharedPreferences sharedPreferences2 = prefs;
                if (sharedPreferences2 != null) {
                    SharedPreferences.Editor editor3 = sharedPreferences2.edit();
                    if (editor3 != null) {
                        SharedPreferences.Editor editor4 = editor3.putString(host, agent);
                        if (editor4 != null) {
                            editor4.apply();
                        }
                    }
                }
            } catch (Throwable th2) {
            }
        }
    }

    /**
     * Null when no host can be found or nothing is saved for it.
     */
    public static String savedFor(String url) {
        String host = INSTANCE.hostOf(url);
        if (host.length() == 0) {
            return null;
        }
        return byHost.get(host);
    }
}
