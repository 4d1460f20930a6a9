/*
 * Binds a task to a completion-toggle callback; invoking it passes the task's id.
 */
package com.cyronia.taskflow.ui.screens

import com.cyronia.taskflow.domain.models.Task

internal class ToggleCompletionAction(
    private val onToggleCompletion: (String) -> Unit,
    private val task: Task
) : () -> Unit {
    override fun invoke() {
        onToggleCompletion(task.id)
    }
}
