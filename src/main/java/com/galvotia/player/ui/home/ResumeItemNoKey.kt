package com.galvotia.player.ui.home

// Content type of the resume row item at an index; always null.
internal class ResumeItemNoKey(
  private val items: List<Any?>,
) : (Any?) -> Any? {
  override operator fun invoke(index: Any?): Any? = invoke((index as Number).toInt())

  fun invoke(i: Int): Any? {
    items[i]
    return null
  }
}
