/*
 * Turns the app's playlists, per-source preference files, global content keys, device preference
 * files and UI language into one checksummed JSON envelope, and merges such an envelope back into
 * an install. export builds a payload object, hashes its exact string with sha256 and wraps it
 * with the magic value and version; read and parse check that envelope, or hand other input to
 * ForeignImport or SettingsBackup, and decodePayload turns the payload into Backup and Account
 * values. apply matches backup accounts to existing ones with findExisting, adds the rest, assigns
 * slots and remaps ids, and snapshots every preference file it touches through prefsOf so that a
 * failure rolls them all back. takeRefreshIds later consumes the ids of playlists that apply
 * added.
 */
package com.galvotia.player.data.settings;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import com.galvotia.player.data.xtream.M3uSource;
import com.galvotia.player.data.xtream.StalkerSource;
import com.galvotia.player.ui.common.AccountScope;
import com.galvotia.player.ui.common.DeviceModeKt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galvotia.player.data.net.ErrorJournal;

import kotlin.io.ByteStreamsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;

/**
 * Single backup format for everything the app must reproduce on a fresh
 * install: every playlist (credentials, kind and M3U bytes), every per-source
 * and global content preference, the slot map, the UI language and the
 * device settings.
 *
 * A backup restores into a different install, so every source-scoped key is
 * re-homed: the playlist gets the next free slot here, its scoped preferences
 * are written under the new scope, and global string preferences that held the
 * old source id are rewritten to the new one.
 */
public final class LivaBackup {

    /**
     * Shared instance; every method in this class is static, so it carries no state of its own.
     */
    public static final LivaBackup INSTANCE = new LivaBackup();

    private LivaBackup() {}

    /**
     * parse compares the envelope's "magic" field with this value; input carrying any other value
     * is offered to ForeignImport before being rejected.
     */
    public static final String MAGIC = "galvotia-backup";
    /**
     * export writes this number, and parse rejects an envelope whose version is higher with
     * NEWER_VERSION; a missing version reads as 0 and passes.
     */
    public static final int VERSION = 2;
    public static final String EXTENSION = "galvotia";
    public static final String MIME = "application/octet-stream";

    /** Largest file any read here accepts. */
    public static final long MAX_BYTES = 120L * 1024 * 1024;

    /**
     * Ids of playlists added by a restore that still need a refresh; consumed
     * by [takeRefreshIds].
     */
    public static final String K_REFRESH_IDS = "backup_refresh_ids";

    // --- decoded content --------------------------------------------------

    /** How a source is fetched. */
    public enum Kind { XTREAM, M3U_URL, M3U_FILE, STALKER }

    /**
     * One playlist as stored in a backup.
     *
     * prefs holds every preference file the account owns, keyed by the file's
     * base name without the scope suffix.
     */
    public static final class Account {
        /**
         * Account id in the install that made the backup; apply maps it to an id on this install
         * through its idMap, and slots, selection and global values are keyed by it.
         */
        private final String id;
        private final String name;
        private final String serverUrl;
        private final String username;
        /**
         * Kept exactly as stored, while decodePayload trims name and username.
         */
        private final String password;
        private final Kind kind;

        /** Gzipped M3U source bytes; null for network sources. */
        private final byte[] m3uGzip;
        /**
         * File name the list had when exported; decodePayload falls back to "playlist.m3u" when
         * the field is absent.
         */
        private final String m3uName;

        /**
         * Maps a preference base name to its keys and typed values, each a String, Boolean,
         * Integer, Long, Float or Set of strings, as decodePrefs yields them.
         */
        private final Map<String, Map<String, Object>> prefs;

        /**
         * The cast only widens the generic type; the given map is stored as it is, not copied.
         */
        @SuppressWarnings("unchecked")
        public Account(String id, String name, String serverUrl, String username, String password, Kind kind, byte[] m3uGzip, String m3uName, Map<String, ? extends Map<String, ? extends Object>> prefs) {
            this.id = id;
            this.name = name;
            this.serverUrl = serverUrl;
            this.username = username;
            this.password = password;
            this.kind = kind;
            this.m3uGzip = m3uGzip;
            this.m3uName = m3uName;
            this.prefs = (Map<String, Map<String, Object>>) (Map) prefs;
        }

        public String getId() { return id; }
        public String getName() { return name; }
        public String getServerUrl() { return serverUrl; }
        public String getUsername() { return username; }
        public String getPassword() { return password; }
        public Kind getKind() { return kind; }
        public byte[] getM3uGzip() { return m3uGzip; }
        public String getM3uName() { return m3uName; }
        public Map<String, Map<String, Object>> getPrefs() { return prefs; }

        /**
         * Picks the first non-blank of name and username, otherwise asks M3uSource for a display
         * form of the server URL; a name of spaces with username "bob" gives "bob".
         */
        public String getLabel() {
            if (!isBlank(name)) return name;
            if (!isBlank(username)) return username;
            return M3uSource.INSTANCE.displaySource(serverUrl);
        }
    }

    /**
     * A decoded backup.
     */
    public static final class Backup {
        /**
         * Milliseconds read from the payload's "created_at", or 0 when the field is absent.
         */
        private final long createdAt;

        private final String appVersion;
        private final List<Account> accounts;

        /** Source order of the multi-source mode. */
        private final List<String> selectedIds;
        /**
         * Backup account id to slot number; decodePayload keeps only positive values, and apply
         * treats each as a hint that it may replace.
         */
        private final Map<String, Integer> slots;

        /** Device-independent preferences, written back almost verbatim. */
        private final Map<String, Object> globalPrefs;

        /** Per preference file that holds device settings. */
        private final Map<String, Map<String, Object>> devicePrefs;
        /**
         * Null when the backup has none or holds a blank string.
         */
        private final String language;

        /**
         * Backup-side id of the active playlist, or null when blank; apply only uses it when the
         * install had no playlists.
         */
        private final String activeId;

        @SuppressWarnings("unchecked")
        public Backup(long createdAt, String appVersion, List<Account> accounts, String activeId, List<String> selectedIds, Map<String, Integer> slots, Map<String, ? extends Object> globalPrefs, Map<String, ? extends Map<String, ? extends Object>> devicePrefs, String language) {
            this.createdAt = createdAt;
            this.appVersion = appVersion;
            this.accounts = accounts;
            this.activeId = activeId;
            this.selectedIds = selectedIds;
            this.slots = slots;
            this.globalPrefs = (Map<String, Object>) (Map) globalPrefs;
            this.devicePrefs = (Map<String, Map<String, Object>>) (Map) devicePrefs;
            this.language = language;
        }

        public long getCreatedAt() { return createdAt; }
        public String getAppVersion() { return appVersion; }
        public List<Account> getAccounts() { return accounts; }
        public String getActiveId() { return activeId; }
        public List<String> getSelectedIds() { return selectedIds; }
        public Map<String, Integer> getSlots() { return slots; }
        public Map<String, Object> getGlobalPrefs() { return globalPrefs; }
        public Map<String, Map<String, Object>> getDevicePrefs() { return devicePrefs; }
        public String getLanguage() { return language; }

        /**
         * Counts the items of every string set in each account preference file whose base name
         * contains "favorites"; two accounts each holding one set of three ids give 6. apply
         * counts restored favorites the same way.
         */
        public int getFavorites() {
            int n = 0;
            for (Account a : accounts) {
                for (Map.Entry<String, Map<String, Object>> f : a.getPrefs().entrySet()) {
                    if (!f.getKey().contains("favorites")) continue;
                    for (Object v : f.getValue().values()) {
                        if (v instanceof Set) n += ((Set<?>) v).size();
                    }
                }
            }
            return n;
        }

        /** True when any account carries scoped preferences or there are global ones. */
        public boolean getHasPlaylistSettings() {
            for (Account a : accounts) if (!a.getPrefs().isEmpty()) return true;
            return !globalPrefs.isEmpty();
        }

        /**
         * Feeds Result.appSettings together with the appSettings option.
         */
        public boolean getHasAppSettings() {
            return !devicePrefs.isEmpty() || language != null;
        }
    }

    /**
     * Outcomes that read and parse report instead of throwing.
     */
    public enum Reason { NOT_BACKUP, CORRUPT, NEWER_VERSION, TOO_LARGE, UNREADABLE, EMPTY }

    /**
     * The private constructor leaves the nested classes as the only subclasses, so callers can
     * branch on Ok, Legacy, Foreign and Error.
     */
    public static abstract class Parsed {
        private Parsed() {}

        /** Valid checksum. */
        public static final class Ok extends Parsed {
            private final Backup backup;
            public Ok(Backup backup) { this.backup = backup; }
            public Backup getBackup() { return backup; }
        }

        /** An older settings export, inspected by SettingsBackup. */
        public static final class Legacy extends Parsed {
            private final String payload;
            private final SettingsBackup.Content content;
            public Legacy(String payload, SettingsBackup.Content content) { this.payload = payload; this.content = content; }
            public String getPayload() { return payload; }
            public SettingsBackup.Content getContent() { return content; }
        }

        /** Export of another player, read by ForeignImport. */
        public static final class Foreign extends Parsed {
            private final List<ForeignImport.Entry> entries;
            public Foreign(List<ForeignImport.Entry> entries) { this.entries = entries; }
            public List<ForeignImport.Entry> getEntries() { return entries; }
        }

        /**
         * Carries the Reason a file could not be used.
         */
        public static final class Error extends Parsed {
            private final Reason reason;
            public Error(Reason reason) { this.reason = reason; }
            public Reason getReason() { return reason; }
        }
    }

    /**
     * What to restore.
     *
     * @param playlists add playlists that are not on this device yet.
     * @param playlistSettings per-playlist preference files and global content state.
     * @param appSettings device preference files and the UI language.
     */
    public static final class Options {
        private final boolean playlists;
        private final boolean playlistSettings;
        private final boolean appSettings;

        public Options(boolean playlists, boolean playlistSettings, boolean appSettings) {
            this.playlists = playlists;
            this.playlistSettings = playlistSettings;
            this.appSettings = appSettings;
        }

        public boolean getPlaylists() { return playlists; }
        public boolean getPlaylistSettings() { return playlistSettings; }
        public boolean getAppSettings() { return appSettings; }
    }

    /**
     * Outcome of apply; when ok is false every count is 0, appSettings is false and error holds
     * what was thrown.
     */
    public static final class Result {
        private final boolean ok;
        /**
         * added counts newly created playlists; updated counts backup accounts matched to an
         * existing playlist, which happens even when the playlists option is off.
         */
        private final int added;
        private final int updated;
        /**
         * Only counted when playlist settings are restored.
         */
        private final int favorites;
        private final boolean appSettings;
        private final Throwable error;

        public Result(boolean ok, int added, int updated, int favorites, boolean appSettings, Throwable error) {
            this.ok = ok;
            this.added = added;
            this.updated = updated;
            this.favorites = favorites;
            this.appSettings = appSettings;
            this.error = error;
        }

        public boolean getOk() { return ok; }
        public int getAdded() { return added; }
        public int getUpdated() { return updated; }
        public int getFavorites() { return favorites; }
        public boolean getAppSettings() { return appSettings; }
        public Throwable getError() { return error; }
    }

    // --- keys -------------------------------------------------------------

    private static final String K_ACCOUNTS = "accounts_json";
    /**
     * Main preference key holding the id of the active playlist.
     */
    private static final String K_ACTIVE = "active_account_id";
    /**
     * Comma-separated ids of the sources in multi-source mode, in order.
     */
    private static final String K_SELECTED = "merged_source_ids";
    /**
     * Prefix; the full key is this plus an account id and holds that account's slot as an int, 0
     * or absent meaning none.
     */
    private static final String K_SLOT = "merged_slot_";
    /**
     * Lowest slot that apply may hand out; it is raised past every slot in use after a restore.
     */
    private static final String K_NEXT_SLOT = "merged_next_slot";
    private static final String K_LANGUAGE = "language";
    /**
     * Preference file holding the account list, active id, selection, slots, language, refresh ids
     * and the global keys.
     */
    private static final String MAIN_PREFS = "galvotia_preferences";

    /** Global state not keyed by source. Everything source-keyed uses a suffix. */
    private static final List<String> GLOBAL_KEYS = Arrays.asList("user_live_categories", "guide_reminders", "guide_keyword_alerts");
    /**
     * Any main key starting with one of these prefixes is global as well; isGlobalKey checks both
     * lists.
     */
    private static final List<String> GLOBAL_PREFIXES = Collections.singletonList("live_order_fixed_");

    /** Scoped preference files left out of the export. */
    private static final Set<String> EXCLUDED_ACCOUNT_BASES = Collections.singleton("galvotia_global_content_update");

    /**
     * Whitelist used on both sides: export only saves these files, and decodePayload drops any
     * device file whose name is not in it.
     */
    private static final List<String> DEVICE_FILES = Arrays.asList(
            "galvotia_settings",
            "galvotia_theme_style",
            "galvotia_ui_zoom",
            "galvotia_text_scale",
            "live_format",
            "extra_settings",
            "galvotia_live_nav");

    // --- parse ------------------------------------------------------------

    public static Parsed read(File file) {
        // Not being a regular file is checked before size, and size is checked before the whole
        // file is read into memory.
        if (!file.isFile()) return new Parsed.Error(Reason.UNREADABLE);
        if (file.length() > MAX_BYTES) return new Parsed.Error(Reason.TOO_LARGE);
        byte[] bytes;
        try { bytes = FilesKt.readBytes(file); }
        catch (Throwable t) { return new Parsed.Error(Reason.UNREADABLE); }
        return parse(bytes);
    }

    /**
     * Reads through readLimited because a content stream has no length known in advance; the read
     * stops as soon as MAX_BYTES is exceeded.
     */
    public static Parsed read(Context context, Uri uri) {
        Throwable err = null;
        byte[] bytes = null;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in != null) {
                bytes = readLimited(in);
            }
        } catch (Throwable t) {
            err = t;
        }
        // TooLarge is caught together with other errors, so it is told apart here to give
        // TOO_LARGE instead of UNREADABLE.
        if (err instanceof TooLarge) return new Parsed.Error(Reason.TOO_LARGE);
        if (err != null) return new Parsed.Error(Reason.UNREADABLE);
        // The resolver may return a null stream, which leaves bytes null without an error.
        if (bytes == null) return new Parsed.Error(Reason.UNREADABLE);
        return parse(bytes);
    }

    /**
     * Classifies bytes in this order: empty input, foreign exports when the magic is not one of
     * ours, unparsable JSON, this format, the older settings format, anything else.
     */
    public static Parsed parse(byte[] bytes) {
        if (bytes.length == 0) return new Parsed.Error(Reason.EMPTY);
        // Decodes as UTF-8, trims, then removes one leading U+FEFF byte order mark if present.
        String raw = new String(bytes, Charsets.UTF_8).trim();
        if (raw.startsWith("\uFEFF")) raw = raw.substring(1);
        JSONObject root;
        try { root = new JSONObject(raw); }
        catch (Throwable t) { root = null; }

        // Anything not carrying one of our magic values is first offered to
        // the foreign importer.
        String magic = root != null ? root.optString("magic") : null;
        if (magic == null) magic = "";
        boolean ourFormats = magic.equals(MAGIC) || magic.equals("galvotia-settings");
        // The foreign importer is also tried on text that is not JSON at all; a null result or an
        // exception falls through to the checks below.
        if (!ourFormats) {
            List<ForeignImport.Entry> foreign;
            try { foreign = ForeignImport.INSTANCE.parse(bytes); }
            catch (Throwable t) { foreign = null; }
            if (foreign != null) {
                return new Parsed.Foreign(foreign);
            }
        }

        // Text that begins with "{" but does not parse counts as a damaged backup; "{broken" gives
        // CORRUPT, while "[1,2]" gives NOT_BACKUP.
        if (root == null) {
            return new Parsed.Error(raw.startsWith("{") ? Reason.CORRUPT : Reason.NOT_BACKUP);
        }

        switch (root.optString("magic")) {
            case MAGIC: {
                // A missing version reads as 0 and is accepted.
                if (root.optInt("version", 0) > VERSION) return new Parsed.Error(Reason.NEWER_VERSION);
                String payload = root.optString("payload", "");
                if (payload.length() == 0) return new Parsed.Error(Reason.CORRUPT);
                String expected = root.optString("sha256", "");
                // The hash is taken over the UTF-8 bytes of the payload string exactly as stored
                // and compared without regard to hex case; an absent hash also gives CORRUPT.
                if (expected.length() == 0 || !expected.equalsIgnoreCase(sha256(payload.getBytes(Charsets.UTF_8)))) {
                    return new Parsed.Error(Reason.CORRUPT);
                }
                Backup decoded;
                // decodePayload returns null when an M3U file account has no list content; that
                // and any exception both end as CORRUPT.
                try { decoded = decodePayload(new JSONObject(payload)); }
                catch (Throwable t) { decoded = null; }
                if (decoded == null) return new Parsed.Error(Reason.CORRUPT);
                return new Parsed.Ok(decoded);
            }
            case "galvotia-settings": {
                // The whole trimmed text, not just a payload field, goes to SettingsBackup and
                // into the Legacy result.
                SettingsBackup.Content content = SettingsBackup.INSTANCE.inspect(raw);
                if (content == null) return new Parsed.Error(Reason.CORRUPT);
                return new Parsed.Legacy(raw, content);
            }
            // Reached when the magic was not ours and ForeignImport returned null or threw.
            default:
                return new Parsed.Error(Reason.NOT_BACKUP);
        }
    }

    // --- encode -----------------------------------------------------------

    public static byte[] export(Context ctx) throws IOException, JSONException {
        // The application context is used for every preference and package lookup below.
        Context context = ctx.getApplicationContext();
        List<PlaylistAccount> accounts = PlaylistAccounts.INSTANCE.list(context);
        SharedPreferences main = context.getSharedPreferences(LivaBackup.MAIN_PREFS, Context.MODE_PRIVATE);
        // The preference file names are listed once and serve both the scoped account files and
        // the device files.
        Set<String> prefsFiles = prefsFileNames(context);

        JSONObject root = new JSONObject()
                .put("created_at", System.currentTimeMillis())
                .put("app_version", appVersion(context))
                .put("device", DeviceModeKt.isTvDevice(context) ? "tv" : "mobile");

        JSONArray accountsJson = new JSONArray();
        JSONObject slots = new JSONObject();

        for (PlaylistAccount acc : accounts) {
            // An empty scope means no scoped preference files are collected for that account.
            String scope = AccountScope.INSTANCE.scopeOf(acc);
            JSONObject a = new JSONObject()
                    .put("id", acc.getId())
                    .put("name", acc.getName())
                    .put("server_url", acc.getServerUrl())
                    .put("username", acc.getUsername())
                    .put("password", acc.getPassword())
                    .put("kind", kindOf(acc.getServerUrl()).name());

            // For a file source the list path is the trimmed server URL after its first nine
            // characters, the same cut findExisting uses when it reads the file.
            if (M3uSource.INSTANCE.isFileSource(acc.getServerUrl())) {
                String path = acc.getServerUrl().trim().substring(9);
                File file = new File(path);
                // A file source whose list file is gone is left out.
                if (!file.isFile()) continue;
                a.put("m3u_name", file.getName());
                // The list bytes are gzipped, then Base64 encoded without line breaks;
                // decodePayload and apply reverse this with unbase64 and gunzip.
                a.put("m3u_gz", base64(gzip(FilesKt.readBytes(file))));
            }

            JSONObject scoped = new JSONObject();
            // A file belongs to the account when its name ends with "_" plus the scope and has
            // text before it; with scope "ab12", "favorites_ab12" gives base "favorites", while a
            // file named just "_ab12" is skipped.
            if (scope.length() > 0) {
                String tail = "_" + scope;
                for (String file : prefsFiles) {
                    if (!file.endsWith(tail) || file.length() <= tail.length()) continue;
                    String base = file.substring(0, file.length() - tail.length());
                    if (EXCLUDED_ACCOUNT_BASES.contains(base)) continue;
                    Map<String, ?> all = context.getSharedPreferences(file, Context.MODE_PRIVATE).getAll();
                    // Empty preference files are left out of the account's prefs object.
                    if (!all.isEmpty()) scoped.put(base, encodePrefs(all));
                }
            }
            a.put("prefs", scoped);
            accountsJson.put(a);

            // Only positive slots are exported; 0 stands for no slot.
            int slot = main.getInt(LivaBackup.K_SLOT + acc.getId(), 0);
            if (slot > 0) slots.put(acc.getId(), slot);
        }
        root.put("accounts", accountsJson);
        String activeId = PlaylistAccounts.INSTANCE.activeId(context);
        // An empty string stands for no active account; decodePayload turns a blank value back
        // into null.
        root.put("active_id", activeId != null ? activeId : "");

        List<String> selected = selectedIds(main);
        root.put("selected_ids", new JSONArray(selected));
        root.put("slots", slots);

        // Only keys that isGlobalKey accepts are copied from the main file; everything else there
        // stays on this device.
        Map<String, Object> globals = new HashMap<>();
        for (Map.Entry<String, ?> e : main.getAll().entrySet()) {
            String key = e.getKey();
            if (!isGlobalKey(key)) continue;
            globals.put(key, e.getValue());
        }
        root.put("global_prefs", encodePrefs(globals));

        JSONObject device = new JSONObject();
        // Only whitelisted files that exist on disk and hold at least one key are saved.
        for (String file : LivaBackup.DEVICE_FILES) {
            if (!prefsFiles.contains(file)) continue;
            Map<String, ?> all = context.getSharedPreferences(file, Context.MODE_PRIVATE).getAll();
            if (!all.isEmpty()) device.put(file, encodePrefs(all));
        }
        root.put("device_prefs", device);

        String language = main.getString(LivaBackup.K_LANGUAGE, null);
        if (language != null) root.put("language", language);

        // The payload is embedded as a string, not a nested object, because parse hashes the
        // payload string as read; keeping the exact text is what lets the stored sha256 match.
        String payload = root.toString();
        JSONObject envelope = new JSONObject()
                .put("magic", MAGIC)
                .put("version", VERSION)
                .put("created_at", System.currentTimeMillis())
                .put("sha256", sha256(payload.getBytes(Charsets.UTF_8)))
                .put("payload", payload);
        return envelope.toString().getBytes(Charsets.UTF_8);
    }

    // --- apply ------------------------------------------------------------

    /**
     * Merge [backup] into this install.
     *
     * The main preferences are written through one editor and committed at the
     * end. On any failure every touched preference file is restored from its
     * snapshot and newly written M3U files are deleted.
     */
    public static synchronized Result apply(Context ctx, Backup backup, Options options) {
        // Everything below uses the application context so preference files and the files
        // directory do not depend on the caller.
        Context context = ctx.getApplicationContext();
        // File name to its content before this call, in the order first touched; prefsOf fills it
        // before any write, and the rollback below replays it.
        Map<String, Map<String, ?>> undo = new LinkedHashMap<>();
        // M3U files written during this call; deleted again if the apply fails.
        List<File> created = new ArrayList<>();

        Throwable err = null;
        try {
            // The main file is snapshotted too, because its editor commits last and a failure at
            // that point must still restore it.
            SharedPreferences main = LivaBackup.prefsOf(context, undo, LivaBackup.MAIN_PREFS);
            List<PlaylistAccount> existing = PlaylistAccounts.INSTANCE.list(context);
            // Whether the install had no playlists decides if an active playlist and selection are
            // set and whether global values may overwrite existing ones.
            boolean hadNone = existing.isEmpty();
            List<PlaylistAccount> all = new ArrayList<>(existing);

            Map<String, String> idMap = new HashMap<>();  // backup id -> new id
            List<PlaylistAccount> imported = new ArrayList<>();
            int updated = 0;
            // A backup account that matches an existing playlist is mapped onto it and counted as
            // updated even when the playlists option is off, so its settings can still be
            // restored.
            for (Account acc : backup.getAccounts()) {
                PlaylistAccount dup = findExisting(all, acc);
                if (dup != null) {
                    idMap.put(acc.getId(), dup.getId());
                    updated++;
                    continue;
                }
                // An account that is neither matched nor added gets no idMap entry, so its
                // settings, slot hint and selection entry are all dropped.
                if (!options.getPlaylists()) continue;

                String serverUrl = acc.getServerUrl();
                // The list content is written to a new file first; a write failure throws and
                // sends the whole apply into rollback.
                if (acc.getKind() == Kind.M3U_FILE) {
                    File written = writeM3uFile(context, acc);
                    if (written == null) throw new IllegalStateException("M3U write failed");
                    created.add(written);
                    serverUrl = M3uSource.INSTANCE.forFile(written);
                }

                // The taken ids include playlists added earlier in this loop, so the backup id is
                // kept only while it is free, otherwise a random UUID replaces it.
                Set<String> taken = new HashSet<>();
                for (PlaylistAccount p : all) taken.add(p.getId());
                String id = !taken.contains(acc.getId()) ? acc.getId() : UUID.randomUUID().toString();

                PlaylistAccount fresh = new PlaylistAccount(id, acc.getName(), trimEnd(serverUrl.trim(), '/'), acc.getUsername(), acc.getPassword());
                all.add(fresh);
                imported.add(fresh);
                idMap.put(acc.getId(), id);
            }

            // One editor collects every main-file change; nothing in the main file is written
            // until the commit at the end.
            SharedPreferences.Editor editor = main.edit();
            if (!imported.isEmpty()) {
                // The account list is rewritten with existing plus imported playlists, and only
                // when something was imported.
                editor.putString(LivaBackup.K_ACCOUNTS, accountsJson(all));

                // Collects slots held by playlists that were not imported in this call; matched
                // playlists keep theirs.
                Set<Integer> used = new HashSet<>();
                for (PlaylistAccount a : all) {
                    boolean isImported = false;
                    for (PlaylistAccount p : imported) {
                        if (Objects.equals(p.getId(), a.getId())) { isImported = true; break; }
                    }
                    if (isImported) continue;
                    int slot = main.getInt(LivaBackup.K_SLOT + a.getId(), 0);
                    if (slot > 0) used.add(slot);
                }
                // Starts above both the stored next slot and the highest used slot; stored next 3
                // with used {1, 5} gives 6.
                int nextSlot = Math.max(main.getInt(LivaBackup.K_NEXT_SLOT, 1), maxSlot(used) + 1);

                // Each imported playlist looks up the backup account mapped to it and keeps that
                // slot hint only when it is positive and free; hints A:2 and B:2 with used {1}
                // give A slot 2 and B the next free slot.
                for (PlaylistAccount acc : imported) {
                    Account source = null;
                    for (Account a : backup.getAccounts()) {
                        if (Objects.equals(idMap.get(a.getId()), acc.getId())) { source = a; break; }
                    }
                    Integer hint = source != null ? backup.getSlots().get(source.getId()) : null;
                    int slot = hint != null ? hint : 0;
                    if (slot <= 0 || used.contains(slot)) { slot = nextSlot; nextSlot += 1; }
                    used.add(slot);
                    editor.putInt(LivaBackup.K_SLOT + acc.getId(), slot);
                }
                // Stores a next slot beyond every slot now assigned, including hints taken above
                // nextSlot.
                editor.putInt(LivaBackup.K_NEXT_SLOT, Math.max(nextSlot, maxSlot(used) + 1));

                // Restored playlists still need a refresh; remember their ids.
                {
                    // New ids are merged with ids still pending from earlier restores, keeping
                    // order and dropping duplicates; takeRefreshIds reads and clears this list.
                    Set<String> ids = new LinkedHashSet<>(stringList(main.getString(LivaBackup.K_REFRESH_IDS, ""), ","));
                    for (PlaylistAccount a : imported) ids.add(a.getId());
                    editor.putString(LivaBackup.K_REFRESH_IDS, String.join(",", ids));
                }
            }

            // Only on an install that had no playlists: the active playlist is the one mapped from
            // the backup's active id, or else the first in the list.
            if (hadNone && !all.isEmpty()) {
                String activeNew = backup.getActiveId() != null ? idMap.get(backup.getActiveId()) : null;
                if (activeNew == null) {
                    activeNew = all.get(0).getId();
                }
                PlaylistAccount active = null;
                for (PlaylistAccount a : all) {
                    if (Objects.equals(a.getId(), activeNew)) { active = a; break; }
                }
                if (active == null) active = all.get(0);
                // Alongside the active id, the login keys in the main file are filled from the
                // active playlist's fields.
                editor
                        .putString(LivaBackup.K_ACTIVE, active.getId())
                        .putBoolean("logged_in", true)
                        .putString("playlist_name", active.getLabel())
                        .putString("server_url", active.getServerUrl())
                        .putString("username", active.getUsername())
                        .putString("password", active.getPassword());
                // The backup selection is mapped and deduplicated, and the active playlist is put
                // first if missing: [b, c] with active a becomes [a, b, c]. An empty result leaves
                // the stored selection untouched.
                List<String> sel = selectedIds(backup.getSelectedIds(), idMap);
                if (!sel.isEmpty()) {
                    if (!sel.contains(active.getId())) {
                        List<String> withActive = new ArrayList<>();
                        withActive.add(active.getId());
                        withActive.addAll(sel);
                        sel = withActive;
                    }
                    editor.putString(LivaBackup.K_SELECTED, String.join(",", sel));
                }
            }

            int favorites = 0;
            if (options.getPlaylistSettings()) {
                // Runs for every backup account with a mapping, added or matched; each restored
                // file replaces the whole current file under the target's scope.
                for (Account src : backup.getAccounts()) {
                    String newId = idMap.get(src.getId());
                    if (newId == null) continue;
                    PlaylistAccount target = null;
                    for (PlaylistAccount a : all) {
                        if (Objects.equals(a.getId(), newId)) { target = a; break; }
                    }
                    if (target == null) continue;
                    String scope = AccountScope.INSTANCE.scopeOf(target);
                    // A target with an empty scope has no scoped files to write to, so its
                    // settings are skipped.
                    if (scope.length() == 0) continue;

                    for (Map.Entry<String, Map<String, Object>> file : src.getPrefs().entrySet()) {
                        // prefsOf snapshots the file before it is cleared, so a later failure can
                        // put the old content back.
                        SharedPreferences prefs = LivaBackup.prefsOf(context, undo, file.getKey() + "_" + scope);
                        SharedPreferences.Editor fileEditor = prefs.edit().clear();
                        putAll(fileEditor, file.getValue());
                        // Each scoped file commits at once; a failed commit throws and the
                        // rollback restores every file snapshotted so far, including ones already
                        // committed.
                        if (!fileEditor.commit()) throw new IllegalStateException("write " + file.getKey());
                        if (file.getKey().contains("favorites")) {
                            int n = 0;
                            for (Object v : file.getValue().values()) {
                                if (v instanceof Set) n += ((Set<?>) v).size();
                            }
                            favorites += n;
                        }
                    }
                }

                for (Map.Entry<String, Object> global : backup.getGlobalPrefs().entrySet()) {
                    String key = global.getKey();
                    Object value = global.getValue();

                    // Over a non-empty install only fill gaps.
                    Object existingValue = main.getAll().get(key);
                    boolean empty = existingValue == null
                            || (existingValue instanceof String && isBlank((String) existingValue))
                            || (existingValue instanceof String && (existingValue.equals("[]") || existingValue.equals("{}")));
                    if (!hadNone && !empty) continue;

                    if (value instanceof String) {
                        // String values are rewritten so that backup ids inside them become the
                        // ids used on this install.
                        value = remapIds((String) value, idMap);
                    }
                    putValue(editor, key, value);
                }
            }

            if (options.getAppSettings()) {
                // Each device file is cleared and replaced wholesale, with its own snapshot and
                // immediate commit; the language goes through the main editor.
                for (Map.Entry<String, Map<String, Object>> file : backup.getDevicePrefs().entrySet()) {
                    SharedPreferences prefs = LivaBackup.prefsOf(context, undo, file.getKey());
                    SharedPreferences.Editor fileEditor = prefs.edit().clear();
                    putAll(fileEditor, file.getValue());
                    if (!fileEditor.commit()) throw new IllegalStateException("write " + file.getKey());
                }
                if (backup.getLanguage() != null) {
                    editor.putString(LivaBackup.K_LANGUAGE, backup.getLanguage());
                }
            }

            // The main file commits last, after all scoped and device files; if it fails, the
            // rollback also restores the main file from its snapshot.
            if (!editor.commit()) throw new IllegalStateException("write preferences");
            // appSettings is reported only when requested and the backup actually held device
            // files or a language.
            return new Result(true, imported.size(), updated, favorites, options.getAppSettings() && backup.getHasAppSettings(), null);
        } catch (Throwable thrown) {
            err = thrown;
        }

        // Each touched file is cleared and refilled from its snapshot; errors are swallowed so the
        // remaining files still get restored.
        for (Map.Entry<String, Map<String, ?>> entry : undo.entrySet()) {
            String fileName = entry.getKey();
            Map<String, ?> snapshot = entry.getValue();
            try {
                SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit().clear();
                putAll(editor, snapshot);
                editor.commit();
            } catch (Throwable ignored) {}
        }
        // Removes the M3U files this call created, since no account in the restored main file
        // points to them.
        for (File file : created) {
            try { file.delete(); } catch (Throwable ignored) {}
        }
        return new Result(false, 0, 0, 0, false, err);
    }

    /** Opens a preference file and snapshots its content once, so a failed apply can restore it. */
    private static SharedPreferences prefsOf(Context context, Map<String, Map<String, ?>> undo, String name) {
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Only the first open of a name records a snapshot, so it always shows the state before
        // this apply changed the file.
        if (!undo.containsKey(name)) {
            undo.put(name, new HashMap<>(prefs.getAll()));
        }
        return prefs;
    }

    /**
     * Starts the package's launch activity as a fresh task, then ends the process; the exit runs
     * even when there is no launch intent or starting the activity fails.
     */
    public static void restartApp(Context ctx) {
        Context context = ctx.getApplicationContext();
        android.content.Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = intent != null ? intent.getComponent() : null;
        if (component != null) {
            android.content.Intent restart = android.content.Intent.makeRestartActivityTask(component);
            try {
                context.startActivity(restart);
            } catch (Throwable ignored) {}
        }
        Runtime.getRuntime().exit(0);
    }

    /**
     * Returns the pending ids in stored order and removes the key, committing only when there was
     * something to remove.
     */
    public static List<String> takeRefreshIds(Context ctx) {
        SharedPreferences main = ctx.getSharedPreferences(LivaBackup.MAIN_PREFS, Context.MODE_PRIVATE);
        List<String> ids = stringList(main.getString(LivaBackup.K_REFRESH_IDS, ""), ",");
        if (!ids.isEmpty()) main.edit().remove(LivaBackup.K_REFRESH_IDS).commit();
        return ids;
    }

    /** File name offered when saving a backup. */
    public static String suggestedFileName() {
        // Locale.US keeps the date digits ASCII; the pattern gives eight date digits, a dash and
        // four time digits before the extension.
        return "galvotia-" + new SimpleDateFormat("yyyyMMdd-HHmm", Locale.US).format(new Date()) + "." + LivaBackup.EXTENSION;
    }

    // --- scoped pref <-> json ---------------------------------------------

    private static JSONObject encodePrefs(Map<String, ?> all) throws JSONException {
        JSONObject o = new JSONObject();
        for (Map.Entry<String, ?> e : all.entrySet()) {
            String key = e.getKey();
            Object v = e.getValue();
            JSONObject entry = null;
            if (v instanceof String) entry = new JSONObject().put("t", "s").put("v", (String) v);
            else if (v instanceof Boolean) entry = new JSONObject().put("t", "b").put("v", ((Boolean) v).booleanValue());
            else if (v instanceof Integer) entry = new JSONObject().put("t", "i").put("v", ((Integer) v).intValue());
            else if (v instanceof Long) entry = new JSONObject().put("t", "l").put("v", ((Long) v).longValue());
            else if (v instanceof Float) entry = new JSONObject().put("t", "f").put("v", ((Float) v).floatValue());
            else if (v instanceof Set) {
                List<String> strings = new ArrayList<>();
                for (Object item : (Set<?>) v) if (item instanceof String) strings.add((String) item);
                entry = new JSONObject().put("t", "ss").put("v", new JSONArray(strings));
            }
            if (entry != null) o.put(key, entry);
        }
        return o;
    }

    /**
     * Reverses encodePrefs; a null object gives an empty map, and entries that are not objects,
     * carry an unknown tag, or lack an array for "ss" are skipped.
     */
    private static Map<String, Object> decodePrefs(JSONObject o) {
        if (o == null) return Collections.emptyMap();
        Map<String, Object> out = new LinkedHashMap<>();
        Iterator<String> keys = o.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject entry = o.optJSONObject(key);
            if (entry == null) continue;
            String type = entry.optString("t");
            Object value = null;
            switch (type) {
                case "s": value = entry.optString("v"); break;
                case "b": value = entry.optBoolean("v"); break;
                case "i": value = entry.optInt("v"); break;
                case "l": value = entry.optLong("v"); break;
                // JSON keeps floats as doubles, so the value is narrowed back to float here.
                case "f": value = (float) entry.optDouble("v"); break;
                case "ss": {
                    JSONArray arr = entry.optJSONArray("v");
                    if (arr != null) {
                        Set<String> set = new LinkedHashSet<>();
                        for (int i = 0, len = arr.length(); i < len; i++) {
                            // Null array items are skipped rather than stored as text.
                            String s = arr.optString(i, null);
                            if (s != null) set.add(s);
                        }
                        value = set;
                    }
                    break;
                }
            }
            if (value != null) out.put(key, value);
        }
        return out;
    }

    private static void putAll(SharedPreferences.Editor editor, Map<String, ?> values) {
        for (Map.Entry<String, ?> e : values.entrySet()) {
            putValue(editor, e.getKey(), e.getValue());
        }
    }

    /**
     * Writes the value with the editor method for its runtime type; any other type is ignored
     * without error.
     */
    private static void putValue(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof String) {
            editor.putString(key, (String) value);
            return;
        }
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
            return;
        }
        if (value instanceof Integer) {
            editor.putInt(key, ((Number) value).intValue());
            return;
        }
        if (value instanceof Long) {
            editor.putLong(key, ((Number) value).longValue());
            return;
        }
        if (value instanceof Float) {
            editor.putFloat(key, ((Number) value).floatValue());
            return;
        }
        // Sets are copied into a HashSet of their string items, so the stored order is not kept.
        if (value instanceof Set) {
            Set<String> strings = new HashSet<>();
            for (Object item : (Set<?>) value) if (item instanceof String) strings.add((String) item);
            editor.putStringSet(key, strings);
        }
    }

    /**
     * The order of checks matters: a URL the Stalker check accepts is STALKER even if the M3U
     * checks would also accept it; anything unmatched is XTREAM.
     */
    private static Kind kindOf(String serverUrl) {
        if (StalkerSource.INSTANCE.isStalker(serverUrl)) return Kind.STALKER;
        if (M3uSource.INSTANCE.isFileSource(serverUrl)) return Kind.M3U_FILE;
        if (M3uSource.INSTANCE.isM3u(serverUrl)) return Kind.M3U_URL;
        return Kind.XTREAM;
    }

    // --- helpers ----------------------------------------------------------

    private static boolean isGlobalKey(String key) {
        if (LivaBackup.GLOBAL_KEYS.contains(key)) return true;
        for (String prefix : LivaBackup.GLOBAL_PREFIXES) if (key.startsWith(prefix)) return true;
        return false;
    }

    /** Names of this app's preference files, without the .xml suffix. */
    private static Set<String> prefsFileNames(Context context) {
        try {
            File[] files = new File(context.getApplicationInfo().dataDir, "shared_prefs").listFiles();
            if (files == null) return Collections.emptySet();
            Set<String> names = new LinkedHashSet<>();
            for (File file : files) {
                if (!file.isFile()) continue;
                String name = file.getName();
                if (name.endsWith(".xml")) names.add(name.substring(0, name.length() - ".xml".length()));
            }
            return names;
        } catch (Throwable t) {
            return Collections.emptySet();
        }
    }

    /**
     * Splits the stored list at commas, trims each part and drops empty ones; " a, ,b," gives [a,
     * b].
     */
    private static List<String> selectedIds(SharedPreferences main) {
        String raw = main.getString(LivaBackup.K_SELECTED, "");
        String s = raw != null ? raw : "";
        List<String> out = new ArrayList<>();
        for (String item : s.split(",", -1)) {
            String trimmed = item.trim();
            if (trimmed.length() > 0) out.add(trimmed);
        }
        return out;
    }

    /** Splits [raw] at [sep] and keeps the non-blank parts as they are. */
    private static List<String> stringList(String raw, String sep) {
        String s = raw != null ? raw : "";
        List<String> out = new ArrayList<>();
        for (String item : s.split(Pattern.quote(sep), -1)) {
            if (!isBlank(item)) out.add(item);
        }
        return out;
    }

    /** Maps backup ids to ids on this install, dropping unknown ones and duplicates. */
    private static List<String> selectedIds(List<String> ids, Map<String, String> idMap) {
        List<String> out = new ArrayList<>();
        for (String id : ids) {
            String mapped = idMap.get(id);
            if (mapped != null) out.add(mapped);
        }
        return new ArrayList<>(new LinkedHashSet<>(out));
    }

    /**
     * Replaces each old id with its new id as plain text wherever it appears; unchanged ids are
     * skipped, and ids under eight characters are left alone, since a plain replace of a short id
     * could match inside unrelated text.
     */
    private static String remapIds(String value, Map<String, String> idMap) {
        for (Map.Entry<String, String> e : idMap.entrySet()) {
            String oldId = e.getKey();
            String newId = e.getValue();
            if (Objects.equals(oldId, newId)) continue;
            if (oldId.length() < 8) continue;
            value = value.replace(oldId, newId);
        }
        return value;
    }

    /**
     * An empty set gives 0, so apply's next slot is then at least 1.
     */
    private static int maxSlot(Set<Integer> slots) {
        int max = 0;
        for (int slot : slots) if (slot > max) max = slot;
        return max;
    }

    /**
     * Reuse a configured source instead of adding a duplicate.
     *
     * Network sources match on server URL (ignoring trailing slashes) and
     * username. File sources match on the content of the list file.
     */
    private static PlaylistAccount findExisting(List<PlaylistAccount> all, Account src) {
        // A file source matches by comparing the SHA-256 of the ungzipped backup content with that
        // of each file source's current list file; unreadable files never match.
        if (src.getKind() == Kind.M3U_FILE) {
            if (src.getM3uGzip() != null) {
                String fingerprint;
                try { fingerprint = sha256(gunzip(src.getM3uGzip())); }
                catch (Throwable t) { fingerprint = null; }
                if (fingerprint != null) {
                    for (PlaylistAccount p : all) {
                        if (!M3uSource.INSTANCE.isFileSource(p.getServerUrl())) continue;
                        boolean same;
                        try {
                            File file = new File(p.getServerUrl().trim().substring(9));
                            same = file.isFile() && Objects.equals(sha256(FilesKt.readBytes(file)), fingerprint);
                        } catch (Throwable t) {
                            same = false;
                        }
                        if (same) return p;
                    }
                }
            }
            // A file account whose content is missing or cannot be ungzipped never matches and is
            // treated as new.
            return null;
        }
        // Network sources match when URLs agree after trimming and dropping trailing slashes and
        // trimmed usernames agree, both ignoring case.
        for (PlaylistAccount p : all) {
            if (sameSource(p.getServerUrl(), src.getServerUrl())
                    && isSameText(p.getUsername().trim(), src.getUsername().trim())) {
                return p;
            }
        }
        return null;
    }

    private static boolean sameSource(String a, String b) {
        return isSameText(trimEnd(a.trim(), '/'), trimEnd(b.trim(), '/'));
    }

    /**
     * Case-insensitive comparison that also handles a null first argument.
     */
    private static boolean isSameText(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** Drops trailing [c] characters. */
    private static String trimEnd(String s, char c) {
        // "a//" gives "a", and "///" gives "".
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == c) end--;
        return s.substring(0, end);
    }

    /** Empty or whitespace only. */
    private static boolean isBlank(CharSequence s) {
        // Counts a character as blank if either check accepts it, so a no-break space, which
        // isSpaceChar accepts but isWhitespace does not, is blank too; an empty sequence is blank.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) return false;
        }
        return true;
    }

    /** Writes through a ".part" file and renames it over [target] once the length checks out. */
    public static boolean writeFile(File target, byte[] bytes) {
        try {
            File d = target.getParentFile();
            if (d != null) d.mkdirs();
            File tmp = new File(target.getParentFile(), target.getName() + ".part");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(bytes);
                out.flush();
                // Forcing the data to disk is attempted, but a failure there does not stop the
                // write.
                try { out.getFD().sync(); } catch (Throwable ignored) {}
            }
            // A part file shorter than the byte array is deleted and the target is left untouched.
            if (tmp.length() != bytes.length) { tmp.delete(); return false; }
            // The target is removed first because File.renameTo is not guaranteed to replace an
            // existing file.
            if (target.exists()) target.delete();
            return tmp.renameTo(target) && target.length() == bytes.length;
        } catch (Throwable t) {
            return false;
        }
    }

    // --- SAF I/O ----------------------------------------------------------

    /**
     * Write to a content Uri ("wt", falling back to "w") and read it back to
     * check length and checksum.
     */
    public static boolean writeTo(Context ctx, Uri uri, byte[] bytes) {
        try {
            ContentResolver resolver = ctx.getContentResolver();
            OutputStream opened;
            // "wt" asks for truncation; some providers refuse that mode, so plain "w" is tried
            // next.
            try { opened = resolver.openOutputStream(uri, "wt"); }
            catch (Throwable t) { opened = null; }
            if (opened == null) {
                opened = resolver.openOutputStream(uri, "w");
                if (opened == null) return false;
            }
            try (OutputStream out = opened) {
                out.write(bytes);
                out.flush();
            }

            byte[] readBack;
            try (InputStream check = resolver.openInputStream(uri)) {
                // When the written Uri cannot be read back, the write is counted as a success
                // without verification.
                if (check == null) return true;
                readBack = ByteStreamsKt.readBytes(check);
            }
            // Success needs the read-back bytes to match in both length and SHA-256.
            return readBack.length == bytes.length && Objects.equals(sha256(readBack), sha256(bytes));
        } catch (Throwable t) {
            return false;
        }
    }

    // --- primitives -------------------------------------------------------

    /** Restores an account's M3U contents into a new file, or returns null. */
    private static File writeM3uFile(Context context, Account acc) throws IOException {
        if (acc.getM3uGzip() == null) return null;
        byte[] bytes = gunzip(acc.getM3uGzip());
        if (bytes == null) return null;

        M3uSource.INSTANCE.init(context);
        File dir = new File(context.getFilesDir(), "m3u");
        dir.mkdirs();
        // The file name comes from a fresh UUID, so a restored list never overwrites an existing
        // list file.
        String id = UUID.randomUUID().toString();
        String name = "list_" + id + ".m3u";
        File file = new File(dir, name);
        if (writeFile(file, bytes)) return file;
        return null;
    }

    /**
     * A checked type of its own lets read(Context, Uri) tell an oversized stream from other I/O
     * failures.
     */
    public static final class TooLarge extends Exception {}

    /**
     * Reads in 64 KiB chunks and checks the running total before buffering, so at most MAX_BYTES
     * is held; a stream of exactly 125,829,120 bytes passes, one byte more throws.
     */
    public static byte[] readLimited(InputStream in) throws TooLarge, IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] tmp = new byte[65536];
        long total = 0;
        int n;
        while ((n = in.read(tmp)) >= 0) {
            total += n;
            if (total > MAX_BYTES) throw new TooLarge();
            buf.write(tmp, 0, n);
        }
        return buf.toByteArray();
    }

    private static byte[] gzip(byte[] bytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The gzip stream is closed before the buffer is read so the gzip trailer is written.
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(bytes);
        }
        return out.toByteArray();
    }

    /**
     * Input that is not gzip data makes GZIPInputStream throw an IOException.
     */
    private static byte[] gunzip(byte[] bytes) throws IOException {
        try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            return ByteStreamsKt.readBytes(gz);
        }
    }

    private static String base64(byte[] bytes) {
        // NO_WRAP keeps the text on a single line inside the JSON string.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Flag 0 is Base64.DEFAULT; malformed text gives null, which decodePayload treats as missing
     * list content.
     */
    private static byte[] unbase64(String text) {
        try {
            return Base64.decode(text, 0);
        } catch (Throwable t) {
            return null;
        }
    }

    /** Lower-case hex SHA-256 of [bytes]. */
    public static String sha256(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
            StringBuilder hex = new StringBuilder();
            // Each byte is formatted as two unsigned hex digits, giving 64 characters for the
            // 32-byte digest.
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw LivaBackup.<RuntimeException>sneakyThrow(e);
        }
    }

    /** Rethrows [thrown] unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Returns "" when the version name is null or the package lookup fails.
     */
    private static String appVersion(Context ctx) {
        try {
            String versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Writes only id, name, server URL, username and password for each playlist, the same fields
     * export reads from PlaylistAccount.
     */
    private static String accountsJson(List<PlaylistAccount> accounts) throws JSONException {
        JSONArray arr = new JSONArray();
        for (PlaylistAccount acc : accounts) {
            arr.put(new JSONObject()
                    .put("id", acc.getId())
                    .put("name", acc.getName())
                    .put("server_url", acc.getServerUrl())
                    .put("username", acc.getUsername())
                    .put("password", acc.getPassword()));
        }
        return arr.toString();
    }

    /**
     * Accounts without an id or server URL are skipped; an M3U file account without usable content
     * makes the whole payload fail with null.
     */
    private static Backup decodePayload(JSONObject root) {
        List<Account> accounts = new ArrayList<>();
        JSONArray accountsJson = root.optJSONArray("accounts");
        if (accountsJson == null) accountsJson = new JSONArray();
        for (int i = 0, len = accountsJson.length(); i < len; i++) {
            JSONObject a = accountsJson.optJSONObject(i);
            if (a == null) continue;
            String id = a.optString("id").trim();
            String serverUrl = a.optString("server_url").trim();
            if (id.length() == 0 || serverUrl.length() == 0) continue;

            Kind kind;
            // Kind.valueOf throws for a missing or unknown name, in which case the kind is derived
            // from the URL.
            try { kind = Kind.valueOf(a.optString("kind")); }
            catch (Throwable t) { kind = kindOf(serverUrl); }

            String m3uGz = a.optString("m3u_gz", "");
            byte[] m3u = m3uGz.length() > 0 ? unbase64(m3uGz) : null;
            // One file account without content fails the entire backup, so parse reports CORRUPT
            // instead of restoring the rest.
            if (kind == Kind.M3U_FILE && m3u == null) {
                ErrorJournal.INSTANCE.log("ERROR", "M3U content missing");
                return null;
            }

            JSONObject prefsJson = a.optJSONObject("prefs");
            if (prefsJson == null) prefsJson = new JSONObject();
            Map<String, Map<String, Object>> prefs = new LinkedHashMap<>();
            Iterator<String> keys = prefsJson.keys();
            while (keys.hasNext()) {
                String base = keys.next();
                prefs.put(base, decodePrefs(prefsJson.optJSONObject(base)));
            }

            accounts.add(new Account(
                    id,
                    a.optString("name").trim(),
                    serverUrl,
                    a.optString("username").trim(),
                    a.optString("password"),
                    kind,
                    m3u,
                    a.optString("m3u_name", "playlist.m3u"),
                    prefs));
        }

        List<String> selected = new ArrayList<>();
        JSONArray selectedJson = root.optJSONArray("selected_ids");
        if (selectedJson != null) {
            for (int i = 0, len = selectedJson.length(); i < len; i++) {
                String id = selectedJson.optString(i);
                if (isBlank(id)) id = null;
                if (id != null) selected.add(id);
            }
        }

        Map<String, Integer> slots = new HashMap<>();
        JSONObject slotsJson = root.optJSONObject("slots");
        if (slotsJson != null) {
            Iterator<String> keys = slotsJson.keys();
            while (keys.hasNext()) {
                String id = keys.next();
                // optInt yields 0 for a missing or non-numeric value, and non-positive slots are
                // dropped.
                Number n = slotsJson.optInt(id, 0);
                if (n.intValue() <= 0) n = null;
                if (n != null) slots.put(id, n.intValue());
            }
        }

        Map<String, Map<String, Object>> device = new LinkedHashMap<>();
        JSONObject deviceJson = root.optJSONObject("device_prefs");
        if (deviceJson != null) {
            Iterator<String> keys = deviceJson.keys();
            while (keys.hasNext()) {
                String file = keys.next();
                // Device file names outside DEVICE_FILES are ignored, so a backup cannot write
                // other preference files through this map.
                if (!LivaBackup.DEVICE_FILES.contains(file)) continue;
                device.put(file, decodePrefs(deviceJson.optJSONObject(file)));
            }
        }

        String activeId = root.optString("active_id", "");
        if (isBlank(activeId)) activeId = null;

        // Global values are filtered again with isGlobalKey, so apply never writes keys outside
        // GLOBAL_KEYS and GLOBAL_PREFIXES.
        Map<String, Object> globalsAll = decodePrefs(root.optJSONObject("global_prefs"));
        Map<String, Object> globals = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : globalsAll.entrySet()) {
            if (isGlobalKey(e.getKey())) globals.put(e.getKey(), e.getValue());
        }

        String language = root.optString("language", "");
        if (isBlank(language)) language = null;

        return new Backup(
                root.optLong("created_at", 0),
                root.optString("app_version", ""),
                accounts,
                activeId,
                selected,
                slots,
                globals,
                device,
                language);
    }
}
