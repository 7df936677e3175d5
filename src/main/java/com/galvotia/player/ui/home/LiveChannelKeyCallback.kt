package com.galvotia.player.ui.home

// Key of the recent live row item at an index.
internal class LiveChannelKeyCallback(
  private val key: (Int, Any?) -> Any,
  private val items: List<Any?>,
) : (Any?) -> Any? {
  /**
   * The untyped index may be any Number and is cut down to Int.
   */
  override operator fun invoke(index: Any?): Any? = invoke((index as Number).toInt())

  fun invoke(i: Int): Any? = key(i, items[i])
}
