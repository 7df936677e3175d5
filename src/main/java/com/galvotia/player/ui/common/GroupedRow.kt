/*
 * Gives grouped row items a string key; T is declared covariant only.
 */
package com.galvotia.player.ui.common

interface GroupedRow<out T> {
    val key: String
}
