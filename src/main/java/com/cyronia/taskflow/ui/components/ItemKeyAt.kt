package com.cyronia.taskflow.ui.components

private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Turns a per-item key function into an index lookup; index must be in range.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
