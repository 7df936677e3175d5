/*
 * Error categories, each mapped to one localized message in userError.
 */
package com.galvotia.player.ui.common;

enum UserErrorKind {
    NOT_FOUND,
    TIMEOUT,
    REFUSED,
    EMPTY,
    HTTP,
    NETWORK
}
