/*
 * Holds the data for one category header in a settings manager list and gives it a list key built
 * from the category id. Its name, count, flags and server name are fixed at construction. The
 * second constructor lets a caller leave out the trailing arguments by setting bits in a mask.
 */
package com.galvotia.player.ui.settings;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.DefaultConstructorMarker;

/** A category header row. */
public final class CategoryHeaderRow implements ManagerRow {

    @NotNull
    private final String categoryId;
    @NotNull
    private final String name;
    private final int count;
    private final boolean expanded;
    private final boolean hidden;
    @NotNull
    private final String serverName;
    private final boolean special;
    private final boolean user;

    public CategoryHeaderRow(@NotNull String categoryId, @NotNull String name, int count, boolean expanded, boolean hidden, @NotNull String serverName, boolean special, boolean user) {
        this.categoryId = categoryId;
        this.name = name;
        this.count = count;
        this.expanded = expanded;
        this.hidden = hidden;
        this.serverName = serverName;
        this.special = special;
        this.user = user;
    }

    /** Fills in defaults for the parameters whose bits are set in the mask. */
    public CategoryHeaderRow(String categoryId, String name, int count, boolean expanded, boolean hidden, String serverName, boolean special, boolean user, int defaultsMask, DefaultConstructorMarker marker) {
        // Only bits 0x10, 0x20, 0x40 and 0x80 are tested, covering hidden, serverName, special and
        // user, so categoryId, name, count and expanded are always used as passed. For example,
        // mask 0x20 with name "News" makes serverName "News" whatever was passed for it, and mask
        // 0x30 also forces hidden to false.
        this(categoryId, name, count, expanded, (defaultsMask & 0x10) != 0 ? false : hidden, (defaultsMask & 0x20) != 0 ? name : serverName, (defaultsMask & 0x40) != 0 ? false : special, (defaultsMask & 0x80) != 0 ? false : user);
    }

    @NotNull
    public final String getCategoryId() {
        return this.categoryId;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    public final int getCount() {
        return this.count;
    }

    public final boolean getExpanded() {
        return this.expanded;
    }

    public final boolean getHidden() {
        return this.hidden;
    }

    @NotNull
    public final String getServerName() {
        return this.serverName;
    }

    public final boolean getSpecial() {
        return this.special;
    }

    public final boolean getUser() {
        return this.user;
    }

    @Override
    @NotNull
    public String getKey() {
        // The cat: prefix separates header keys from channel keys, which ChannelItemRow builds
        // from a bare stream id. For example, category id "5" gives "cat:5", while stream id 5
        // gives "5".
        return "cat:" + this.categoryId;
    }
}
