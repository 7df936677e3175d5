@file:JvmName("FoldTextKt")

package com.galvotia.player.ui.live

/** Extension form of [SportDataKt.foldText] for Kotlin callers: "FENERBAHÇE" → "fenerbahce". */
fun String.foldText(): String = SportDataKt.foldText(this)
