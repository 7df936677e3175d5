/*
 * Immutable holder of twenty-seven display strings, each stored once by the constructor and
 * returned unchanged by its getter; nothing is computed or validated.
 */
package com.galvotia.player.ui.common;

/**
 * Package-private and final, so only code in this package can build it or read its texts.
 */
final class RemoteTexts {

    private final String accept;

    private final String accepted;

    private final String badMac;

    private final String close;

    private final String decline;

    private final String delivered;

    private final String disabled;

    private final String expired;

    private final String file;

    private final String incomingFrom;

    private final String incomingTitle;

    private final String macHint;

    private final String macLabel;

    private final String network;

    private final String notConfigured;

    private final String quotaLeft;

    private final String quotaReached;

    private final String refused;

    private final String self;

    private final String send;

    private final String sendHint;

    private final String sendTitle;

    private final String sending;

    private final String targetMac;

    private final String tooMany;

    private final String unknown;

    private final String waiting;

    /**
     * Takes all twenty-seven values by position, in an order that differs from the alphabetical
     * field declarations. The order is macLabel and macHint, then send, sendTitle, targetMac and
     * sendHint, then sending through unknown, then badMac through quotaLeft, then close, and
     * finally incomingTitle, incomingFrom, accept and decline. Every parameter is a String and
     * none is checked, so two swapped arguments compile silently and a null is stored and returned
     * as is.
     */
    public RemoteTexts(String macLabel, String macHint, String send, String sendTitle, String targetMac, String sendHint, String sending, String waiting, String delivered, String accepted, String refused, String expired, String unknown, String badMac, String self, String file, String tooMany, String network, String notConfigured, String disabled, String quotaReached, String quotaLeft, String close, String incomingTitle, String incomingFrom, String accept, String decline) {
        this.macLabel = macLabel;
        this.macHint = macHint;
        this.send = send;
        this.sendTitle = sendTitle;
        this.targetMac = targetMac;
        this.sendHint = sendHint;
        this.sending = sending;
        this.waiting = waiting;
        this.delivered = delivered;
        this.accepted = accepted;
        this.refused = refused;
        this.expired = expired;
        this.unknown = unknown;
        this.badMac = badMac;
        this.self = self;
        this.file = file;
        this.tooMany = tooMany;
        this.network = network;
        this.notConfigured = notConfigured;
        this.disabled = disabled;
        this.quotaReached = quotaReached;
        this.quotaLeft = quotaLeft;
        this.close = close;
        this.incomingTitle = incomingTitle;
        this.incomingFrom = incomingFrom;
        this.accept = accept;
        this.decline = decline;
    }

    public final String getMacLabel() {
        return this.macLabel;
    }

    public final String getMacHint() {
        return this.macHint;
    }

    public final String getSend() {
        return this.send;
    }

    public final String getSendTitle() {
        return this.sendTitle;
    }

    public final String getTargetMac() {
        return this.targetMac;
    }

    public final String getSendHint() {
        return this.sendHint;
    }

    public final String getSending() {
        return this.sending;
    }

    public final String getWaiting() {
        return this.waiting;
    }

    public final String getDelivered() {
        return this.delivered;
    }

    public final String getAccepted() {
        return this.accepted;
    }

    public final String getRefused() {
        return this.refused;
    }

    public final String getExpired() {
        return this.expired;
    }

    public final String getUnknown() {
        return this.unknown;
    }

    public final String getBadMac() {
        return this.badMac;
    }

    public final String getSelf() {
        return this.self;
    }

    public final String getFile() {
        return this.file;
    }

    public final String getTooMany() {
        return this.tooMany;
    }

    public final String getNetwork() {
        return this.network;
    }

    public final String getNotConfigured() {
        return this.notConfigured;
    }

    public final String getDisabled() {
        return this.disabled;
    }

    public final String getQuotaReached() {
        return this.quotaReached;
    }

    public final String getQuotaLeft() {
        return this.quotaLeft;
    }

    public final String getClose() {
        return this.close;
    }

    public final String getIncomingTitle() {
        return this.incomingTitle;
    }

    public final String getIncomingFrom() {
        return this.incomingFrom;
    }

    public final String getAccept() {
        return this.accept;
    }

    public final String getDecline() {
        return this.decline;
    }
}
