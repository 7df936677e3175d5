/*
 * Predicate that matches only media3 PlayerView instances, whatever value it is given.
 */
package com.galvotia.player.ui.live

import androidx.media3.ui.PlayerView

private val playerViewFilter: (Any) -> Boolean = { view -> view is PlayerView }
