/*
 * A key function that ignores its item and always returns null.
 */
package com.cyronia.taskflow.ui.components

private object NoItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
