/*
 * Finds installed apps that answer a VIEW intent for a video-typed http URI and returns them as
 * ExternalPlayer values, and separately resolves one package's label. detect drops this app's own
 * package, labels each entry, keeps one entry per package and sorts favoured packages first, then
 * by label. Query and label failures give an empty list or a fallback or null label instead of an
 * exception.
 */
package com.galvotia.player.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import java.util.Arrays;
import java.util.Collections;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.text.StringsKt;

/** Detects video-capable apps installed on the device. */
public final class ExternalPlayers {

    public static final ExternalPlayers INSTANCE = new ExternalPlayers();

    private ExternalPlayers() {}

    /**
     * Order here is the ranking: earlier packages sort first in detect.
     */
    private static final List<String> PREFERRED =
            Arrays.asList(new String[]{"net.gtvbox.videoplayer", "net.gtvbox.vimuhd",
            "org.videolan.vlc", "com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ad",
            "com.brouken.player", "org.courville.nova", "org.xbmc.kodi",
            "video.player.videoplayer", "com.kmplayer", "tv.fipe.fplayer",
            "com.archos.mediacenter.videofree", "com.instantbits.cast.webvideo"});

    public static final int $stable;

    static {
        $stable = 8;
    }

    public static Comparable labelSortKey(ExternalPlayer player) {
        return detect$lambda$8(player);
    }

    public static Comparable preferenceRank(ExternalPlayer player) {
        return detect$lambda$7(player);
    }

    /** Position in the preferred list; unknown packages sort last. */
    private static final Comparable detect$lambda$7(ExternalPlayer player) {
        // indexOf gives -1 for an unlisted package, which maps to Integer.MAX_VALUE so it ranks
        // after every listed one; the third entry ranks 2.
        final int index = PREFERRED.indexOf(player.getPackageName());
        return index >= 0 ? index : Integer.MAX_VALUE;
    }

    private static final Comparable detect$lambda$8(ExternalPlayer player) {
        // Lowercasing with Locale.ROOT makes the tie-break case-insensitive and the same in every
        // device locale.
        return player.getLabel().toLowerCase(Locale.ROOT);
    }

    /** Apps whose manifest answers a generic VIEW for a video URL (excluding us). */
    public static List<ExternalPlayer> detect(Context context) {
        final PackageManager pm = context.getPackageManager();
        final Intent probe = new Intent(Intent.ACTION_VIEW);
        probe.setDataAndType(Uri.parse("http://media.example/stream.mp4"), "video/*");
        List<ResolveInfo> resolved;
        try {
            resolved = pm.queryIntentActivities(probe, 0);
        } catch (Throwable e) {
            // A failed query is treated as no handlers, so detect returns an empty list instead of
            // throwing.
            resolved = null;
        }
        final Iterable<ResolveInfo> handlers =
                resolved != null ? resolved : Collections.<ResolveInfo>emptyList();
        final String self = context.getPackageName();
        final List<ExternalPlayer> found = new ArrayList<>();
        for (final ResolveInfo r : handlers) {
            ExternalPlayer ext = null;
            if (r.activityInfo != null) {
                final String pkg = r.activityInfo.packageName;
                if (pkg != null && !pkg.equals(self)) {
                    String loaded;
                    try {
                        loaded = r.loadLabel(pm).toString();
                    } catch (Throwable e) {
                        loaded = null;
                    }
                    // A failed, null or blank label falls back to the package name, so the stored
                    // label is never null.
                    ext = new ExternalPlayer(pkg, loaded == null || StringsKt.isBlank(loaded) ? pkg : loaded);
                }
            }
            if (ext != null) found.add(ext);
        }
        // De-duplicate by package, then preferred players first.
        final HashSet<String> seen = new HashSet<>();
        final List<ExternalPlayer> unique = new ArrayList<>();
        for (final ExternalPlayer p : found) {
            // HashSet.add returns false for a package already seen, so a package with several
            // matching activities keeps only its first entry and that entry's label.
            if (seen.add(p.getPackageName())) unique.add(p);
        }
        // Sorts by rank, then lowercase label: a listed package at index 2 comes before an
        // unlisted one at MAX_VALUE, and two unlisted packages are ordered alphabetically.
        return CollectionsKt.sortedWith(unique, ComparisonsKt.compareBy(ExternalPlayers::preferenceRank, ExternalPlayers::labelSortKey));
    }

    /** Resolves a package's application label, or null if it is blank or not installed. */
    public static String labelOf(Context context, String pkg) {
        if (StringsKt.isBlank(pkg)) return null;
        try {
            final ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
            return context.getPackageManager().getApplicationLabel(info).toString();
        } catch (Throwable e) {
            return null;
        }
    }
}
