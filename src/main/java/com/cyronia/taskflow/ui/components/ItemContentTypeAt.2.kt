package com.cyronia.taskflow.ui.components

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Same index-to-item lookup as ItemKeyAt, so the index must be within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
