/*
 * Turns a per-task key function into a lookup by position in a fixed task list, for callers that
 * ask by index.
 */
package com.cyronia.taskflow.ui.screens

import com.cyronia.taskflow.domain.models.Task

/**
 * Maps a list index to a key. For example, index 0 gives key(items[0]).
 */
class CompletedTaskItemKey(
    private val key: (Task) -> Any?,
    private val items: List<Task>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
