/*
 * Immutable set of twenty display strings for the account management settings, checked for null
 * once at construction and then read through getters.
 */
package com.galvotia.player.ui.settings;

import java.util.Objects;

public final class AccountStrings {
    private final String accountsCount;
    private final String active;
    private final String activate;
    private final String add;
    private final String addTitle;
    private final String cancel;
    private final String collapse;
    private final String confirm;
    private final String delete;
    private final String deleteMessage;
    private final String deleteTitle;
    private final String edit;
    private final String editTitle;
    private final String empty;
    private final String expand;
    private final String name;
    private final String password;
    private final String saved;
    private final String server;
    private final String user;

    /**
     * Parameters are positional and ordered differently from the field declarations, starting with
     * `saved` and `accountsCount`. Swapping two arguments compiles but shows the wrong text.
     */
    public AccountStrings(String saved, String accountsCount, String active, String activate, String edit, String delete, String add, String addTitle, String editTitle, String deleteTitle, String deleteMessage, String name, String server, String user, String password, String confirm, String cancel, String empty, String expand, String collapse) {
        // Checks all twenty arguments in four groups of five. The first null throws
        // `NullPointerException` before any field is assigned, so no partly built object exists.
        for (Object value : new Object[]{saved, accountsCount, active, activate, edit}) Objects.requireNonNull(value);
        for (Object value : new Object[]{delete, add, addTitle, editTitle, deleteTitle}) Objects.requireNonNull(value);
        for (Object value : new Object[]{deleteMessage, name, server, user, password}) Objects.requireNonNull(value);
        for (Object value : new Object[]{confirm, cancel, empty, expand, collapse}) Objects.requireNonNull(value);
        // Fields are final with no setters, so the strings cannot change after construction.
        this.saved = saved;
        this.accountsCount = accountsCount;
        this.active = active;
        this.activate = activate;
        this.edit = edit;
        this.delete = delete;
        this.add = add;
        this.addTitle = addTitle;
        this.editTitle = editTitle;
        this.deleteTitle = deleteTitle;
        this.deleteMessage = deleteMessage;
        this.name = name;
        this.server = server;
        this.user = user;
        this.password = password;
        this.confirm = confirm;
        this.cancel = cancel;
        this.empty = empty;
        this.expand = expand;
        this.collapse = collapse;
    }

    public final String getAccountsCount() {
        return this.accountsCount;
    }

    public final String getActivate() {
        return this.activate;
    }

    public final String getActive() {
        return this.active;
    }

    public final String getAdd() {
        return this.add;
    }

    public final String getAddTitle() {
        return this.addTitle;
    }

    public final String getCancel() {
        return this.cancel;
    }

    public final String getCollapse() {
        return this.collapse;
    }

    public final String getConfirm() {
        return this.confirm;
    }

    public final String getDelete() {
        return this.delete;
    }

    public final String getDeleteMessage() {
        return this.deleteMessage;
    }

    public final String getDeleteTitle() {
        return this.deleteTitle;
    }

    public final String getEdit() {
        return this.edit;
    }

    public final String getEditTitle() {
        return this.editTitle;
    }

    public final String getEmpty() {
        return this.empty;
    }

    public final String getExpand() {
        return this.expand;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPassword() {
        return this.password;
    }

    public final String getSaved() {
        return this.saved;
    }

    public final String getServer() {
        return this.server;
    }

    public final String getUser() {
        return this.user;
    }
}
