/*
 * Binds a task to a callback, giving a no-argument action that passes its id.
 */
package com.cyronia.taskflow.ui.screens

import com.cyronia.taskflow.domain.models.Task

internal class SelectTaskAction(
    private val onSelectTask: (String) -> Unit,
    private val task: Task
) : () -> Unit {
    override fun invoke() {
        onSelectTask(task.id)
    }
}
