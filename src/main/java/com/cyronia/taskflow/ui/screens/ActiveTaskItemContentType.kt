/*
 * Adapts a per-task content-type function to the index form a lazy list asks for, reading tasks
 * from the captured list.
 */
package com.cyronia.taskflow.ui.screens

import com.cyronia.taskflow.domain.models.Task

/**
 * Maps a list index to the content type of the task at that index.
 */
class ActiveTaskItemContentType(
    private val contentType: (Task) -> Any?,
    private val items: List<Task>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
