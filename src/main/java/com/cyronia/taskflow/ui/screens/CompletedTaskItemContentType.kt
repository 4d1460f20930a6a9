/*
 * Turns a per-task content-type function into a lookup by position in a fixed task list.
 */
package com.cyronia.taskflow.ui.screens

import com.cyronia.taskflow.domain.models.Task

/**
 * The index must be within items, otherwise an IndexOutOfBoundsException is thrown.
 */
class CompletedTaskItemContentType(
    private val contentType: (Task) -> Any?,
    private val items: List<Task>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
