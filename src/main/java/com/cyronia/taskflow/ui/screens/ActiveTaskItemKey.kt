/*
 * Turns a list index into the key of the task at that position.
 */
package com.cyronia.taskflow.ui.screens

import com.cyronia.taskflow.domain.models.Task

class ActiveTaskItemKey(
    private val key: (Task) -> Any?,
    private val items: List<Task>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
