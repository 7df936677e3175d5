package com.galvotia.player.ui.home

// Key of the resume row item at an index.
internal class ResumeItemKeyCallback(
  private val key: (Int, Any?) -> Any,
  private val items: List<Any?>,
) : (Any?) -> Any? {
  override operator fun invoke(index: Any?): Any? = invoke((index as Number).toInt())

  fun invoke(i: Int): Any? = key(i, items[i])
}
