/*
 * Turns the saved playlist accounts into export files: files keeps the accounts from
 * PlaylistAccounts whose ids were asked for and that canExport allows, then hands off to
 * LivaBackup for the full formats, to bak for one combined BAK file, or to m3u once per account.
 * Each result is a pair of file name and bytes, named by fileName or, for M3U, by safeName with a
 * case-insensitive uniqueness check. build returns only the first file's bytes. bak and m3u return
 * null when no account produced output, and files turns that into an empty list or a skipped
 * entry.
 */
package com.galvotia.player.data.settings;

import android.content.Context;
import android.net.Uri;

import com.galvotia.player.data.xtream.M3uSource;
import com.galvotia.player.data.xtream.StalkerSource;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Exports in 4 formats: GALVOTIA (the full app backup), JSON, BAK and M3U.
 * Also generates the file name with a timestamp.
 */
public final class BackupFormats {

    public static final BackupFormats INSTANCE = new BackupFormats();
    public static final int $stable = 0;
    /**
     * The second line of every M3U export, written right after #EXTM3U.
     */
    public static final String M3U_MARKER = "#GALVOTIA-PLAYLISTS";

    public enum Format {

        GALVOTIA("galvotia", "application/octet-stream", true),

        JSON("json", "application/json", true),

        BAK("bak", "application/octet-stream", false),

        M3U("m3u", "audio/x-mpegurl", false);


        /**
         * Appended after a dot by fileName.
         */
        private final String extension;
        private final String mime;
        /**
         * GALVOTIA and JSON are full; BAK and M3U only carry the selected playlists.
         */
        private final boolean full;
        private static final List ENTRIES = Arrays.asList(values());

        /**
         * @param full true if the format covers all app data
         *             (no need to also select playlists).
         */
        Format(String extension, String mime, boolean full) {
            this.extension = extension;
            this.mime = mime;
            this.full = full;
        }

        public static List getEntries() {
            return ENTRIES;
        }

        public final String getExtension() {
            return extension;
        }

        public final String getMime() {
            return mime;
        }

        public final boolean getFull() {
            return full;
        }
    }

    private BackupFormats() {
    }

    /**
     * The files in [fmt] format for the playlists whose ids are in [ids]
     * (null = all). Empty if there is nothing to export.
     */
    public static final List<Pair> files(Context context, Format fmt, Set<String> ids) throws IOException, JSONException {
        context.getClass();
        fmt.getClass();
        // A null ids keeps every account; an empty set keeps none.
        ArrayList selected = new ArrayList();
        for (Object element : PlaylistAccounts.INSTANCE.list(context)) {
            PlaylistAccount account = (PlaylistAccount) element;
            if (ids == null || ids.contains(account.getId())) {
                selected.add(element);
            }
        }
        Iterable candidates = selected;
        ArrayList matching = new ArrayList();
        for (Object element : candidates) {
            PlaylistAccount account = (PlaylistAccount) element;
            if (canExport(fmt, account)) {
                matching.add(element);
            }
        }
        // Accounts that passed both the id filter and canExport; only the BAK and M3U branches
        // read this list.
        List<PlaylistAccount> exportable = matching;
        // Dispatches on declaration order (GALVOTIA 0, JSON 1, BAK 2, M3U 3). Reordering the
        // constants changes which branch runs.
        switch (fmt.ordinal()) {
            case 0:
            case 1:
                // Both full formats take their bytes from LivaBackup.INSTANCE.export(context) and
                // ignore ids and the filtered list, so GALVOTIA and JSON output differ only in the
                // extension of the name.
                byte[] backup = LivaBackup.INSTANCE.export(context);
                return backup != null ? CollectionsKt.listOf(new Pair(fileName(fmt), backup)) : Collections.emptyList();
            case 2:
                byte[] bakData = bak(exportable);
                return bakData != null ? CollectionsKt.listOf(new Pair(fileName(fmt), bakData)) : Collections.emptyList();
            case 3:
                // Holds the names already taken in this export, lowercased with Locale.ROOT.
                Set usedNames = new HashSet();
                ArrayList out = new ArrayList();
                for (Object element : exportable) {
                    PlaylistAccount account = (PlaylistAccount) element;
                    // Each account gets its own single-entry M3U; an account for which m3u returns
                    // null is left out instead of producing an empty file.
                    byte[] data = m3u(CollectionsKt.listOf(account));
                    Pair file = null;
                    if (data != null) {
                        String stem = safeName(account.getLabel());
                        // Numbering starts at 2, so the first clash becomes label-2.
                        int i = 2;
                        // Names must be unique regardless of case; add a numeric suffix on clashes.
                        while (true) {
                            String lc = stem.toLowerCase(Locale.ROOT);
                            lc.getClass();
                            if (usedNames.add(lc)) {
                                break;
                            }
                            // Each suffix is built from the safe label, not from the previous try:
                            // labels "News", "news", "News" yield News.m3u, news-2.m3u and
                            // News-3.m3u. The suffix comes after the 60-character cut, so a name
                            // can be longer than 60 characters.
                            stem = safeName(account.getLabel()) + '-' + i;
                            i++;
                        }
                        file = new Pair(stem + ".m3u", data);
                    }
                    if (file != null) {
                        out.add(file);
                    }
                }
                return out;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * The first generated file as raw bytes (useful for GALVOTIA,
     * which is always a single file).
     */
    public static final byte[] build(Context context, Format fmt) throws IOException, JSONException {
        context.getClass();
        fmt.getClass();
        // Passes null ids, so every account is considered; for M3U this returns only the first
        // account's file, and it returns null when there is no file.
        Pair first = (Pair) CollectionsKt.firstOrNull(files(context, fmt, null));
        if (first != null) {
            return (byte[]) first.getSecond();
        }
        return null;
    }

    /**
     * Can this account be exported in the given format? GALVOTIA and JSON
     * take everything; BAK needs a non-blank URL that is not a file source;
     * M3U also excludes Stalker.
     */
    public static final boolean canExport(Format fmt, PlaylistAccount account) {
        fmt.getClass();
        account.getClass();
        // Trimmed first, so a whitespace-only URL counts as blank and fails both BAK and M3U.
        String url = StringsKt.trim(account.getServerUrl()).toString();
        boolean result = false;
        switch (fmt) {
            case GALVOTIA:
            case JSON:
                return true;
            case BAK:
                if (!StringsKt.isBlank(url) && !M3uSource.INSTANCE.isFileSource(url)) {
                    result = true;
                }
                break;
            case M3U:
                if (!StringsKt.isBlank(url) && !StalkerSource.INSTANCE.isStalker(url) && !M3uSource.INSTANCE.isFileSource(url)) {
                    result = true;
                }
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return result;
    }

    public static final String fileName(Format fmt) {
        fmt.getClass();
        // Created on each call. Locale.US keeps the digits ASCII, and because the resolution is
        // one minute, two exports of the same format within a minute get the same name of the form
        // galvotia-yyyyMMdd-HHmm.bak.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmm", Locale.US);
        Date date = new Date();
        return "galvotia-" + simpleDateFormat.format(date) + "." + fmt.getExtension();
    }

    /**
     * JSON list of items with "a" (type$$server: "mag$$portal", "m3u$$url" or
     * "xtream$$server"), "b" (user or MAC), "c" (password) and "d" (label).
     * File sources are skipped; null if nothing was written.
     */
    private static final byte[] bak(List<PlaylistAccount> list) throws JSONException {
        byte[] bytes;
        JSONArray root = new JSONArray();
        Iterable accounts = list;
        for (Object element : accounts) {
            PlaylistAccount acc = (PlaylistAccount) element;
            String url = StringsKt.trim(acc.getServerUrl()).toString();
            String label = acc.getLabel();
            // target always ends up as root again; each account adds at most one object to the
            // array.
            JSONArray target = root;
            if (StalkerSource.INSTANCE.isStalker(url)) {
                StalkerSource stalker = StalkerSource.INSTANCE;
                // StalkerSource splits Stalker URLs into portal and MAC; the password field is
                // left empty.
                target.put(new JSONObject().put("a", "mag$$" + stalker.portalOf(url)).put("b", stalker.macOf(url)).put("c", "").put("d", label));
                target = root;
            } else {
                M3uSource m3uSource = M3uSource.INSTANCE;
                if (!m3uSource.isFileSource(url)) {
                    if (m3uSource.isM3u(url)) {
                        // The first four characters of the trimmed URL are dropped before it is
                        // stored after m3u$$; the user and password fields stay empty.
                        target.put(new JSONObject().put("a", "m3u$$".concat(url.substring(4))).put("b", "").put("c", "").put("d", label));
                    } else if (!StringsKt.isBlank(url)) {
                        JSONObject json = new JSONObject();
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("xtream$$");
                        stringBuilder.append(StringsKt.trimEnd(url, '/'));
                        JSONObject withServer = json.put("a", stringBuilder.toString());
                        String username = acc.getUsername();
                        String pass = acc.getPassword();
                        target.put(withServer.put("b", username).put("c", pass).put("d", label));
                    }
                }
            }
            root = target;
        }
        if (root.length() == 0) {
            return null;
        }
        // Pretty-printed with an indent of two spaces, then encoded as UTF-8.
        String string = root.toString(2);
        string.getClass();
        bytes = string.getBytes(Charsets.UTF_8);
        bytes.getClass();
        return bytes;
    }

    /**
     * M3U with the #GALVOTIA-PLAYLISTS marker line; null if no account
     * could be written.
     */
    private static final byte[] m3u(List<PlaylistAccount> list) {
        String u;
        StringBuilder sb = new StringBuilder("#EXTM3U\n");
        sb.append(M3U_MARKER + '\n');
        Iterable accounts = list;
        // Counts the entries actually written, because the header alone does not make a file.
        int written = 0;
        for (Object element : accounts) {
            PlaylistAccount acc = (PlaylistAccount) element;
            String url = StringsKt.trim(acc.getServerUrl()).toString();
            if (StalkerSource.INSTANCE.isStalker(url)) {
                u = null;
            } else {
                M3uSource m3uSource = M3uSource.INSTANCE;
                if (m3uSource.isFileSource(url)) {
                    u = null;
                } else if (m3uSource.isM3u(url)) {
                    u = url.substring(4);
                } else if (StringsKt.isBlank(url)) {
                    u = null;
                } else {
                    if (!StringsKt.startsWith(url, "http://", true) && !StringsKt.startsWith(url, "https://", true)) {
                        url = "http://".concat(url);
                    }
                    String base = StringsKt.trimEnd(url, '/');
                    String user = Uri.encode(acc.getUsername());
                    String pass = Uri.encode(acc.getPassword());
                    // The credentials are passed through Uri.encode, so user "a b" gives
                    // username=a%20b. The link asks for type=m3u_plus and output=ts.
                    u = base + "/get.php?username=" + user + "&password=" + pass + "&type=m3u_plus&output=ts";
                }
            }
            if (u == null) {
                continue;
            } else {
                sb.append("#EXTINF:-1,");
                // Newlines in the label become spaces, so each entry stays exactly two lines: the
                // #EXTINF line and the URL.
                sb.append(acc.getLabel().replace('\n', ' '));
                sb.append('\n');
                sb.append(u);
                sb.append('\n');
                written++;
            }
        }
        if (written == 0) {
            return null;
        }
        String text = sb.toString();
        text.getClass();
        return text.getBytes(Charsets.UTF_8);
    }

    /** A file-system safe name of at most 60 characters, "playlist" if blank. */
    private static final String safeName(String label) {
        String result;
        // Compiled on each call; it matches backslash, slash, colon, asterisk, question mark,
        // double quote, angle brackets, pipe and any control character.
        Pattern illegal = Pattern.compile("[\\\\/:*?\"<>|\\p{Cntrl}]");
        // Trimming comes first. Control characters include tab and newline, so "My:List\tHD"
        // becomes "My_List_HD" before the whitespace pass runs.
        String s = illegal.matcher(StringsKt.trim(label).toString()).replaceAll("_");
        Pattern whitespace = Pattern.compile("\\s+");
        whitespace.getClass();
        s.getClass();
        Matcher matcher = whitespace.matcher(s);
        matcher.getClass();
        // Runs of the remaining whitespace collapse to one space, so "A  B" gives "A B".
        String collapsed = matcher.replaceAll(" ");
        collapsed.getClass();
        // Cut to 60 characters after cleanup; a label that was empty after trimming becomes
        // "playlist".
        String shortened = StringsKt.take(collapsed, 60);
        if (StringsKt.isBlank(shortened)) {
            result = "playlist";
        } else {
            result = shortened;
        }
        return result;
    }

}
