/*
 * Maps an index to the content type computed for the item there.
 */
package com.cyronia.taskflow.ui.components

internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
