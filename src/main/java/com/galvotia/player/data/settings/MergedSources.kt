package com.galvotia.player.data.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import unnamed.Equality;
import unnamed.StringHelpers;
import unnamed.ListOps;
import unnamed.ListFactory;
import unnamed.ValueStates;
import unnamed.SafeSchedulerImpl;
import unnamed.SafeScheduler;
import unnamed.MutableValueState;
import unnamed.MutableValueCell;
import unnamed.vl0;

/**
 * Playlist accounts merged into one source list. The selected account ids are kept
 * in shared preferences and published through {@link #getSelectedIds()}.
 */
@SuppressWarnings({"unchecked", "rawtypes", "DataFlowIssue"})
public final class MergedSources {

    public static final MergedSources INSTANCE = new MergedSources();

    private static final String PREFS = "galvotia_preferences";
    private static final String K_SELECTED = "merged_source_ids";

    // The wrapper below shares this cell, so observers of getSelectedIds() see every update made
    // in publish().
    private static final MutableValueState _selectedIds = ValueStates.of(vl0.d);
    private static final SafeScheduler selectedIds = new SafeSchedulerImpl((MutableValueCell) _selectedIds);

    private MergedSources() {}

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // Writes the comma-joined ids only when they differ from the stored text, and updates the
    // state only when the list differs. Repeated refreshes therefore neither rewrite preferences
    // nor notify observers. An empty list is stored as "".
    @SuppressWarnings("unchecked")
    private void publish(Context context, List<String> ids) {
        String joined = ListOps.joinToString(ids, ",", null, null, null, 62);
        SharedPreferences p = prefs(context);
        String current = p.getString(K_SELECTED, null);
        if (!Equality.areEqual(current, joined)) {
            p.edit().putString(K_SELECTED, joined).apply();
        }
        MutableValueCell cell = (MutableValueCell) _selectedIds;
        if (!Equality.areEqual(cell.getValue(), ids)) {
            cell.update(null, ids);
        }
    }

    public SafeScheduler getSelectedIds() { return selectedIds; }

    // Recomputes on every call through refresh(), which may write preferences.
    public List<PlaylistAccount> selected(Context context) {
        return refresh(context);
    }

    public boolean isMerged(Context context) {
        return selected(context).size() > 1;
    }

    public boolean isSelected(Context context, String id) {
        List<PlaylistAccount> sel = selected(context);
        if (Boolean.valueOf(sel == null || sel.isEmpty())) return false;
        for (PlaylistAccount a : sel) {
            if (Equality.areEqual(a.getId(), id)) return true;
        }
        return false;
    }

    @SuppressWarnings({"unchecked", "DataFlowIssue"})
    public List<PlaylistAccount> refresh(Context context) {
        List<PlaylistAccount> accounts = PlaylistAccounts.INSTANCE.list(context);
        PlaylistAccount active = PlaylistAccounts.INSTANCE.active(context);

        String stored = prefs(context).getString(K_SELECTED, "");
        Iterable<String> storedList = StringHelpers.split(stored != null ? stored : "",
                new char[] { ',' });
        ArrayList<String> stored2 = new ArrayList<String>();
        for (String s : storedList) {
            stored2.add(StringHelpers.trim(s).toString());
        }
        ArrayList<String> filtered = new ArrayList<String>();
        for (String s : stored2) {
            if (s.length() > 0) filtered.add(s);
        }
        ArrayList<String> storedIds = filtered;

        ArrayList<String> accIds = new ArrayList<String>();
        for (PlaylistAccount a : accounts) accIds.add(a.getId());

        // Follows the account list's order, not the stored order. The returned accounts are also
        // in account-list order.
        ArrayList<String> valid = new ArrayList<String>();
        for (String s : accIds) {
            if (storedIds.contains(s)) valid.add(s);
        }

        List<String> resolved;
        if (active != null) {
            if (valid.isEmpty()) {
                resolved = ListFactory.singleton(active.getId());
            } else if (valid.size() == 1 && !Equality.areEqual(valid.get(0), active.getId())) {
                resolved = ListFactory.singleton(active.getId());
            } else if (!valid.contains(active.getId())) {
                resolved = ListOps.concat(ListFactory.singleton(active.getId()), valid);
            } else {
                resolved = valid;
            }
        } else {
            resolved = valid;
        }

        publish(context, resolved);

        ArrayList<PlaylistAccount> out = new ArrayList<PlaylistAccount>();
        for (PlaylistAccount a : accounts) {
            PlaylistAccount item = a;
            if (resolved.contains(item.getId())) out.add(item);
        }
        return out;
    }

    // Unknown ids are ignored, and the last selected id is never removed. If the active account is
    // deselected, the first remaining id becomes active. The list is never empty there.
    public void toggle(Context context, String id) {
        List<String> current = new ArrayList<String>();
        for (PlaylistAccount a : selected(context)) current.add(a.getId());

        List<PlaylistAccount> accounts = PlaylistAccounts.INSTANCE.list(context);
        boolean exists = false;
        for (PlaylistAccount a : accounts) {
            if (Equality.areEqual(a.getId(), id)) { exists = true; break; }
        }
        if (Boolean.valueOf(!exists)) return;

        List<String> next;
        if (current.contains(id)) {
            if (current.size() <= 1) return;                 // en az 1 kalsin
            next = ListOps.minus(id, current);
        } else {
            next = ListOps.plus(current, id);
        }

        PlaylistAccounts ga = PlaylistAccounts.INSTANCE;
        String activeId = ga.activeId(context);
        if (activeId != null && !next.contains(activeId)) {
            ga.setActive(context, (String) ListOps.first(next));
        }
        publish(context, next);
    }

    // Unknown ids are ignored. Otherwise the id becomes both the active account and the only
    // selected source.
    public void selectOnly(Context context, String id) {
        List<PlaylistAccount> accounts = PlaylistAccounts.INSTANCE.list(context);
        boolean exists = false;
        for (PlaylistAccount a : accounts) {
            if (Equality.areEqual(a.getId(), id)) { exists = true; break; }
        }
        if (exists) {
            PlaylistAccounts.INSTANCE.setActive(context, id);
            publish(context, ListFactory.singleton(id));
        }
    }
}
