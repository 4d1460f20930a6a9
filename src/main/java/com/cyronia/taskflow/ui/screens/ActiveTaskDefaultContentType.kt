package com.cyronia.taskflow.ui.screens

// Default content type of an item: none.
object ActiveTaskDefaultContentType : (Any?) -> Any? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
