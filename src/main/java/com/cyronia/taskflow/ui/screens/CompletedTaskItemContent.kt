/*
 * Draws one row of the completed task list. An index from the lazy list picks a task from the
 * captured items, and the row's TaskCard receives toggle and select actions made from the String
 * callbacks and that task. items is fixed at construction, so a new list of completed tasks needs
 * a new instance.
 */
package com.cyronia.taskflow.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.cyronia.taskflow.domain.models.Task
import com.cyronia.taskflow.ui.components.TaskCard

class CompletedTaskItemContent(
    private val items: List<Task>,
    private val onToggleCompletion: (String) -> Unit,
    private val onSelectTask: (String) -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index comes from the list and must be within items.
        val task = items[index]
        // The remember keys make a new action only when the callback or the task changes, so
        // TaskCard gets stable lambdas.
        val onToggle = remember(onToggleCompletion, task) { ToggleCompletionAction(onToggleCompletion, task) }
        val onSelect = remember(onSelectTask, task) { SelectTaskAction(onSelectTask, task) }
        TaskCard(
            task = task,
            onToggleCompletion = onToggle,
            onClick = onSelect
        )
    }
}
