/*
 * Holds eight immutable strings for the update-check card; each is set once by the constructor
 * after a null check and returned unchanged by its getter. Nothing else is computed or shared.
 */
package com.galvotia.player.update;

import kotlin.collections.ArraysKt;

/** Texts for the "check for updates" card. */
final class CheckTexts {
    private final String check;
    private final String installed;
    private final String checking;
    private final String upToDate;
    private final String checkedAt;
    private final String failed;
    private final String failedHint;
    private final String size;

    public CheckTexts(final String check, final String installed, final String checking, final String upToDate, final String checkedAt, final String failed, final String failedHint, final String size) {
        // Nulls are rejected before any field is set, so a failed check never leaves a half-built
        // object: requireNoNulls throws IllegalArgumentException on a null element. The eight
        // arguments are checked in two arrays, of five and of three.
        ArraysKt.requireNoNulls(new String[]{check, installed, checking, upToDate, checkedAt});
        ArraysKt.requireNoNulls(new String[]{failed, failedHint, size});
        this.check = check;
        this.installed = installed;
        this.checking = checking;
        this.upToDate = upToDate;
        this.checkedAt = checkedAt;
        this.failed = failed;
        this.failedHint = failedHint;
        this.size = size;
    }

    public final String getCheck() {
        return this.check;
    }

    public final String getCheckedAt() {
        return this.checkedAt;
    }

    public final String getChecking() {
        return this.checking;
    }

    public final String getFailed() {
        return this.failed;
    }

    public final String getFailedHint() {
        return this.failedHint;
    }

    public final String getInstalled() {
        return this.installed;
    }

    public final String getSize() {
        return this.size;
    }

    public final String getUpToDate() {
        return this.upToDate;
    }
}
