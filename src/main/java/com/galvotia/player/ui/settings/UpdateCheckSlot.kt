package com.galvotia.player.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.galvotia.player.i18n.AppLanguage

/** Holds the composable update-check card, if one is set. */
object UpdateCheckSlot {

    /**
     * Starts as null, so getCard returns null until setCard is called. One state is shared by all
     * callers.
     */
    var card: (@Composable (AppLanguage) -> Unit)? by mutableStateOf(null)
}
