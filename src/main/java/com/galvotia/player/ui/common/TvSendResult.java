/*
 * Three outcomes of a send: success, a rejected PIN, or another failure.
 */
package com.galvotia.player.ui.common;

public enum TvSendResult {
    OK,
    BAD_PIN,
    FAILED
}
