/*
 * Immutable bundle of twelve strings for the update screen. The constructor checks every argument
 * for null before storing it, and each getter returns its field unchanged, with no other state or
 * behaviour.
 */
package com.galvotia.player.update;

import kotlin.collections.ArraysKt;

/** All texts of the update screen. */
final class UpdateTexts {
    private final String title;
    private final String body;
    private final String update;
    private final String later;
    private final String downloading;
    private final String failed;
    private final String permission;
    private final String installFailed;
    private final String allow;
    private final String waiting;
    private final String hide;
    private final String retry;

    public UpdateTexts(final String title, final String body, final String update, final String later, final String downloading, final String failed, final String permission, final String installFailed, final String allow, final String waiting, final String hide, final String retry) {
        // The first ten arguments are checked in two arrays of five. requireNoNulls throws
        // IllegalArgumentException on a null element, and it does so before any field is assigned.
        ArraysKt.requireNoNulls(new String[]{title, body, update, later, downloading});
        ArraysKt.requireNoNulls(new String[]{failed, permission, installFailed, allow, waiting});
        // The last two are checked one by one. Calling getClass() on null throws
        // NullPointerException, so a null hide or retry fails with a different exception type than
        // a null among the first ten.
        hide.getClass();
        retry.getClass();
        this.title = title;
        this.body = body;
        this.update = update;
        this.later = later;
        this.downloading = downloading;
        this.failed = failed;
        this.permission = permission;
        this.installFailed = installFailed;
        this.allow = allow;
        this.waiting = waiting;
        this.hide = hide;
        this.retry = retry;
    }

    public final String getAllow() {
        return this.allow;
    }

    public final String getBody() {
        return this.body;
    }

    public final String getDownloading() {
        return this.downloading;
    }

    public final String getFailed() {
        return this.failed;
    }

    public final String getHide() {
        return this.hide;
    }

    public final String getInstallFailed() {
        return this.installFailed;
    }

    public final String getLater() {
        return this.later;
    }

    public final String getPermission() {
        return this.permission;
    }

    public final String getRetry() {
        return this.retry;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getUpdate() {
        return this.update;
    }

    public final String getWaiting() {
        return this.waiting;
    }
}
