/*
 * Maps any item, including null, to null, ignoring its argument.
 */
package com.cyronia.taskflow.ui.components

class NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
