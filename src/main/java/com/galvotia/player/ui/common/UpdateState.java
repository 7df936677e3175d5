/*
 * Five states of one update step: waiting, running, done, failed, skipped.
 */
package com.galvotia.player.ui.common;

public enum UpdateState {
    WAITING,
    RUNNING,
    DONE,
    FAILED,
    SKIPPED
}
