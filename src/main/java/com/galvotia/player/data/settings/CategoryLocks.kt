package com.galvotia.player.data.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import unnamed.IterableSequence;
import unnamed.StateFactory;
import unnamed.Equality;
import unnamed.StringHelpers;
import unnamed.ListOps;
import unnamed.ListFactory;
import unnamed.NumberParser;
import unnamed.SetOps;
import unnamed.MutableState2;
import unnamed.wl0;
import unnamed.wq2;
import unnamed.Event;
import unnamed.yq2;
import unnamed.zl0;

/**
 * Parental locks on categories, kept in shared preferences.
 */
@SuppressWarnings({"unchecked", "rawtypes", "DataFlowIssue"})
public final class CategoryLocks {

    // One shared instance; all lock state sits in static holders, so every caller sees the same
    // locks and open state.
    public static final CategoryLocks INSTANCE = new CategoryLocks();

    public static final String LIVE   = "live";
    public static final String MOVIE  = "movie";
    public static final String SERIES = "series";

    private static final String PREFS     = "galvotia_preferences";
    private static final String K_LOCKED  = "locked_categories";
    private static final String K_NAMES   = "locked_category_names";

    // Set before the preferences are read, so any later ensure() call returns at once, even one
    // made while the first is still loading.
    private static volatile boolean loaded = false;

    private static final MutableState2 namesState = StateFactory.create(wl0.d);
    private static final MutableState2 lockedState = StateFactory.create(zl0.d);
    private static final MutableState2 sessionOpenState = StateFactory.create(false);
    private static final MutableState2 openKeyState = StateFactory.create((String) null);

    private CategoryLocks() {}

    public Map<String, String> getNames() { return (Map<String, String>) namesState.getValue(); }
    public Set<String> getLocked() { return (Set<String>) lockedState.getValue(); }
    public boolean getSessionOpen() { return (Boolean) sessionOpenState.getValue(); }
    public String getOpenKey() { return (String) openKeyState.getValue(); }

    private void setNames(Map<String, String> m) { namesState.setValue(m); }
    private void setLocked(Set<String> s) { lockedState.setValue(s); }
    private void setSessionOpen(boolean b) { sessionOpenState.setValue(b); }
    private void setOpenKey(String k) { openKeyState.setValue(k); }

    private AppSettings settings() { return SettingsStore.INSTANCE.getCurrent(); }

    public boolean getCodeSet() { return settings().getParentalEnabled(); }

    // Loads the locked keys and their category names on the first call only. Later calls reread
    // nothing, so this object's state is what counts after startup.
    public void ensure(Context context) {
        if (loaded) return;
        loaded = true;
        SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Set emptySet = zl0.d;
        Set<String> locked = p.getStringSet(K_LOCKED, emptySet);
        setLocked(ListOps.toSet((Iterable) (locked != null ? locked : emptySet)));
        java.util.Map<String, String> names = (Map) wl0.d;
        try {
            // Names are stored as one JSON object from lock key to category name. If it cannot be
            // parsed, the map stays empty but the locked keys still load.
            String raw = p.getString(K_NAMES, "{}");
            org.json.JSONObject o = new org.json.JSONObject(raw != null ? raw : "");
            wq2 keys = yq2.b(o.keys());
            Map<String, String> tmp = new java.util.LinkedHashMap<>();
            for (Iterator it = ((IterableSequence) keys).iterator(); it.hasNext(); ) {
                String k = (String) it.next();
                tmp.put(k, o.optString(k));
            }
            names = tmp;
        } catch (Throwable ignored) {
            // unreadable stored names fall back to an empty map
        }
        setNames(names);
    }

    // The section is the text before the first '|', e.g. "live|42|7" gives "live".
    public String sectionOf(String key) {
        return StringHelpers.substringBefore(key, '|');
    }

    // Keys are scoped per active playlist account, so a lock made under one account does not apply
    // under another. With no active account the middle part is empty, e.g. "movie||12".
    public String keyOf(Context context, String section, String category) {
        String acc = PlaylistAccounts.INSTANCE.activeId(context);
        return section + "|" + (acc != null ? acc : "") + "|" + category;
    }

    public boolean isManual(Context context, String section, String category) {
        ensure(context);
        return getLocked().contains(keyOf(context, section, category));
    }

    private static final List<String> ADULT_WORDS = ListFactory.listOf(
            new String[] { "XXX", "ADULT", "+18", "18+", "YETISKIN", "YETİŞKİN" });

    // Upper-cases twice because Turkish casing maps 'i' to 'İ', which the root locale does not. A
    // match in either form counts. The name must not be null.
    public boolean isAdultName(String name) {
        String u = name.toUpperCase(Locale.ROOT);
        String u2 = name.toUpperCase(Locale.forLanguageTag("tr"));
        if (ADULT_WORDS != null && !ADULT_WORDS.isEmpty()) {
            for (String w : ADULT_WORDS) {
                if (StringHelpers.contains(u, w, false) || StringHelpers.contains(u2, w, false)) return true;
            }
        }
        return false;
    }

    // Nothing is locked until parental control is enabled. The FAVORITES, ALL and RECENT
    // pseudo-categories are never locked. Otherwise a category is locked by a manual lock or, when
    // adult locking is on, by its name.
    public boolean isLocked(Context context, String section, String category, String name) {
        if (!getCodeSet()) return false;
        switch (category) {
            case "FAVORITES":
            case "ALL":
            case "RECENT":
                return false;
            default:
                if (isManual(context, section, category)) return true;
                return settings().getLockAdult() && isAdultName(name);
        }
    }

    public boolean isClosed(Context context, String section, String category, String name) {
        if (!isLocked(context, section, category, name)) return false;
        return !isOpen(keyOf(context, section, category));
    }

    // In ask-every-time mode only the one category opened last counts as open. Otherwise a single
    // open() unlocks everything until closeAll().
    private boolean isOpen(String key) {
        if (settings().getParentalAskEveryTime()) return Equality.areEqual(getOpenKey(), key);
        return getSessionOpen();
    }

    public void open(Context context, String section, String category) {
        if (settings().getParentalAskEveryTime()) {
            setOpenKey(keyOf(context, section, category));
        } else {
            setSessionOpen(true);
        }
    }

    public void closeAll() {
        setSessionOpen(false);
        setOpenKey(null);
    }

    // In ask-every-time mode, moving to another category relocks the opened one. Returning to the
    // same key keeps it open, and a session-wide open is untouched.
    public void onCategoryChanged(Context context, String section, String category) {
        String cur = getOpenKey();
        if (cur != null && !cur.equals(keyOf(context, section, category))) {
            setOpenKey(null);
        }
    }

    // The name is kept with the key so reconcile() can find the category again after its id
    // changes. A singleton map cannot be modified, so other maps are copied before put.
    public void lock(Context context, String section, String category, String name) {
        ensure(context);
        String k = keyOf(context, section, category);
        Map<String, String> oldM = getNames();
        java.util.Map<String, String> m = (java.util.Map) oldM;
        { java.util.Map<String, String> tmp; if (m.isEmpty()) tmp = Collections.singletonMap(k, name); else { tmp = new java.util.LinkedHashMap(m); tmp.put(k, name); } m = tmp; }
        setNames(m);
        write(context, SetOps.plus(getLocked(), k));
    }

    public void unlock(Context context, String section, String category) {
        ensure(context);
        write(context, SetOps.minus(getLocked(), keyOf(context, section, category)));
    }

    public void unlockKey(Context context, String key) {
        ensure(context);
        write(context, SetOps.minus(getLocked(), key));
    }

    // Order matters: the locked set is replaced first, then names are pruned to keys still locked,
    // then both are saved. A name therefore never outlives its lock. The apply() call saves
    // asynchronously.
    private void write(Context context, Set<String> set) {
        setLocked(set);
        java.util.Map<String, String> names = (java.util.Map) getNames();
        java.util.Map<String, String> pruned = new java.util.LinkedHashMap();
        for (java.util.Map.Entry<String, String> e : names.entrySet()) {
            if (set.contains(e.getKey())) pruned.put(e.getKey(), e.getValue());
        }
        setNames((Map) pruned);

        JSONObject o = new JSONObject();
        for (java.util.Map.Entry<String, String> e2 : getNames().entrySet()) {
            // JSONObject.put declares a checked JSONException; it is rethrown unchecked.
            try { o.put(e2.getKey(), e2.getValue()); } catch (Exception e) { throw sneakyThrow(e); }
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putStringSet(K_LOCKED, new HashSet<>((java.util.Collection<? extends String>) set))
                .putString(K_NAMES, o.toString())
                .apply();
    }

    @SuppressWarnings("unchecked")
    public void reconcile(Context context, String section, List<Event> cats) {
        ensure(context);
        if (cats.isEmpty() || getLocked().isEmpty()) return;

        String acc = PlaylistAccounts.INSTANCE.activeId(context);
        if (acc == null) acc = "";
        String prefix = section + "|" + acc + "|";

        Set<String> ids = new HashSet<>();
        for (Event e : cats) ids.add((String) e.first);

        // names shared by several categories map to null
        java.util.Map<String, String> byName = new java.util.HashMap<>();
        for (Event e : cats) {
            String id = (String) e.first; String name = (String) e.second;
            String k = SettingsReconcile.INSTANCE.groupOf(id) + "|" + SettingsReconcile.INSTANCE.norm(name);
            if (byName.containsKey(k)) byName.put(k, null); else byName.put(k, id);
        }

        Set<String> newLocked = getLocked();
        Map<String, String> oldM = getNames();
        java.util.Map<String, String> newNames = (java.util.Map) oldM;

        Iterator<String> it = getLocked().iterator();
        while (it.hasNext()) {
            String key = it.next();
            // Only keys of this section and current account are moved. Keys whose id still exists
            // stay as they are.
            if (!NumberParser.startsWith(key, prefix, false)) continue;
            String id = StringHelpers.removePrefix(key, prefix);
            if (ids.contains(id)) continue;
            String name = (String) getNames().get(key);
            // A lock without a stored name cannot be matched and keeps its old key.
            if (name == null) continue;
            String g = SettingsReconcile.INSTANCE.groupOf(id);
            String matchId = byName.get(g + "|" + SettingsReconcile.INSTANCE.norm(name));
            // With no match, or with a name shared by several categories, the lock keeps its old
            // key.
            if (matchId == null) continue;
            String newKey = prefix + matchId;
            // The loop reads getLocked(), while the changes build up in new sets, so iteration is
            // unaffected.
            newLocked = SetOps.plus(SetOps.minus(newLocked, key), newKey);
            java.util.Map<String, String> tmp2;
            { java.util.Map<String, String> rm = Equality.minusKey(key, newNames);
              if (rm.isEmpty()) tmp2 = Collections.singletonMap(newKey, name); else { tmp2 = new java.util.LinkedHashMap(rm); tmp2.put(newKey, name); } }
            newNames = tmp2;
        }
        // Saves only when some key moved. setNames comes first so that write() prunes against the
        // renamed keys and keeps their names.
        if (!Equality.areEqual(newLocked, getLocked())) {
            setNames((Map) newNames);
            write(context, newLocked);
        }
    }

    // Rethrows a checked exception without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
