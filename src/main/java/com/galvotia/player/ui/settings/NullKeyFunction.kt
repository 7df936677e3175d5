/*
 * Function object that ignores its argument and always returns null.
 */
package com.galvotia.player.ui.settings

object NullKeyFunction : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
