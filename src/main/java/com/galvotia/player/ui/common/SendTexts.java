/*
 * Immutable holder of ten display strings, set once by the constructor and returned unchanged by
 * the getters.
 */
package com.galvotia.player.ui.common;

final class SendTexts {

    private final String badPin;

    private final String cancel;

    private final String failed;

    private final String hint;

    private final String manual;

    private final String pin;

    private final String searching;

    private final String send;

    private final String sent;

    private final String title;

    /**
     * Parameters run title, searching, hint, manual, pin, send, cancel, badPin, failed, sent,
     * unlike the alphabetical field order. All are unchecked Strings, so swapped arguments compile
     * and a null is kept as is.
     */
    public SendTexts(String title, String searching, String hint, String manual, String pin, String send, String cancel, String badPin, String failed, String sent) {
        this.title = title;
        this.searching = searching;
        this.hint = hint;
        this.manual = manual;
        this.pin = pin;
        this.send = send;
        this.cancel = cancel;
        this.badPin = badPin;
        this.failed = failed;
        this.sent = sent;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getSearching() {
        return this.searching;
    }

    public final String getHint() {
        return this.hint;
    }

    public final String getManual() {
        return this.manual;
    }

    public final String getPin() {
        return this.pin;
    }

    public final String getSend() {
        return this.send;
    }

    public final String getCancel() {
        return this.cancel;
    }

    public final String getBadPin() {
        return this.badPin;
    }

    public final String getFailed() {
        return this.failed;
    }

    public final String getSent() {
        return this.sent;
    }
}
