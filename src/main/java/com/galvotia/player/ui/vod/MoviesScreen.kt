package com.galvotia.player.ui.vod

import java.text.Collator

// Orders names while ignoring case and accents.
private val nameOrder = Collator.getInstance().apply { strength = Collator.PRIMARY }
