package com.galvotia.player.ui.home

// Content type of the recent live row item at an index; always null.
internal class LiveChannelNoKey(
  private val items: List<Any?>,
) : (Any?) -> Any? {
  override operator fun invoke(index: Any?): Any? = invoke((index as Number).toInt())

  fun invoke(i: Int): Any? {
    // The list is still indexed, so a bad index throws here as well.
    items[i]
    return null
  }
}
