package com.galvotia.player.ui.live;

import android.content.Context;

import com.galvotia.player.data.settings.UserCategory;
import com.galvotia.player.data.xtream.SourceKey;
import com.galvotia.player.data.xtream.XtreamLiveChannel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import unnamed.EmptyEntries;
import unnamed.EmptyItems;
import unnamed.MutableIntHolder;
import unnamed.MutableIntValue;
import unnamed.PrefixHelpers;
import unnamed.ValuePair;

/**
 * Global state of the private "user categories" ("u_" ids): the stream
 * ids each category holds, in stored order, and the account owning it.
 */
public final class UserLive {

    /**
     * Bumped on every rebuild, so observers can key on it to notice new contents.
     */
    private static final MutableIntValue versionDelegate = new MutableIntHolder(0);

    public static final String PREFIX = "u_";

    public static final UserLive INSTANCE = new UserLive();

    /** category id → stream ids in stored order. */
    private static volatile Map<String, ? extends List<Integer>> map = EmptyEntries.INSTANCE;
    private static volatile Map<String, String> owners = EmptyEntries.INSTANCE;

    public static final int $stable = 8;

    private UserLive() {}

    public final int getVersion() {
        return ((MutableIntHolder) versionDelegate).getIntValue();
    }

    private final void setVersion(int v) {
        ((MutableIntHolder) versionDelegate).setIntValue(v);
    }

    /** Prefix check only; does not read the version. */
    public final boolean isUserCategory(String catId) {
        // A null id is never a user category.
        return catId != null && PrefixHelpers.startsWith(catId, PREFIX, false);
    }

    /** null = not a user category; otherwise its stored ids (possibly empty). */
    public final List<Integer> idsFor(String catId) {
        if (!isUserCategory(catId)) return null;
        List<Integer> list = map.get(catId);
        // A user category missing from the map reads as empty, not null.
        return list == null ? EmptyItems.INSTANCE : list;
    }

    public final boolean contains(String catId, int streamId) {
        List<Integer> ids = idsFor(catId);
        return ids != null && ids.contains(streamId);
    }

    /** Channels of a user category in stored order; null for other categories. */
    public final List<XtreamLiveChannel> filter(String catId, List<XtreamLiveChannel> channels) {
        List<Integer> ids = idsFor(catId);
        if (ids == null) return null;
        if (ids.isEmpty()) return EmptyItems.INSTANCE;
        // If stream ids repeat in channels, the last channel wins. Stored ids with no matching
        // channel are dropped, and the result follows stored order.
        Map<Integer, XtreamLiveChannel> byId = new LinkedHashMap<>();
        for (XtreamLiveChannel channel : channels) byId.put(channel.getStreamId(), channel);
        List<XtreamLiveChannel> result = new ArrayList<>();
        for (Integer id : ids) {
            XtreamLiveChannel channel = byId.get(id);
            if (channel != null) result.add(channel);
        }
        return result;
    }

    /** Category id = "u_" + id. */
    public final String categoryId(UserCategory cat) {
        return PREFIX + cat.getId();
    }

    /** Channel group of a user category's owning account. */
    public final String groupKeyOf(String catId) {
        return MergedLive.INSTANCE.groupKeyForAccount(owners.get(catId));
    }

    /** User category → owning account; other categories → null. */
    public final String ownerOf(String catId) {
        return owners.get(catId);
    }

    /** Source key for a pick. Merged (group) streams map back to their
     *  real source; otherwise the stream belongs to [account]. */
    public final String keyOf(String account, int stream) {
        // A merged stream resolves to its real account and id. If that key is null, the plain
        // account/stream key is used.
        MergedLive.Entry merged = MergedLive.INSTANCE.resolve(stream);
        if (merged != null) {
            String key = SourceKey.INSTANCE.of(merged.getAccount().getId(), merged.getReal().getStreamId());
            if (key != null) return key;
        }
        return SourceKey.INSTANCE.of(account, stream);
    }

    /** Rebuilds ids and owners from the categories and bumps the version. */
    public final void rebuild(
        Context ctxEveryFun,
        String account,
        List<UserCategory> cats
    ) {
        // Keeps category order. If two categories share an id, the later one wins.
        Map<String, List<Integer>> result = new LinkedHashMap<>();
        for (UserCategory cat : cats) {
            List<Integer> ids = new ArrayList<>();
            for (String keyEveryFun : cat.getItems()) {
                Integer streamId = streamIdOf(ctxEveryFun, account, keyEveryFun);
                // Unparsable keys are skipped, so a category can hold fewer ids than items.
                if (streamId != null) ids.add(streamId);
            }
            result.put(categoryId(cat), ids);
        }
        // Ids are published before owners, and the version is bumped last, after both are in
        // place.
        map = result;
        Map<String, String> owns = new LinkedHashMap<>();
        for (UserCategory cat : cats) {
            String owner = cat.ownerAccountId();
            // No owner → current account.
            owns.put(categoryId(cat), owner == null ? account : owner);
        }
        owners = owns;
        setVersion(getVersion() + 1);
    }

    /** Source key → stream id: the current account's id as is, other
     *  accounts via MergedLive's virtual id. null = unparsable. */
    private Integer streamIdOf(
        Context ctxEveryFun,
        String account,
        String key
    ) {
        ValuePair splitEveryFun = SourceKey.INSTANCE.parse(key);
        if (splitEveryFun == null) return null;
        String acc = (String) splitEveryFun.first;
        int real = ((Number) splitEveryFun.second).intValue();
        // Keys of the current account keep their real id; other accounts map to MergedLive's
        // virtual id.
        return Objects.equals(acc, account) ? Integer.valueOf(real) : MergedLive.INSTANCE.virtualIdFor(
            ctxEveryFun,
            acc,
            real);
    }
}
