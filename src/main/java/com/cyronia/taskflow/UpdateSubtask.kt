/*
 * Passes the edited subtask object to the repository's updateSubtask, together with only the
 * current task's id.
 */
package com.cyronia.taskflow

import com.cyronia.taskflow.data.repository.MockTaskRepository
import com.cyronia.taskflow.domain.models.SubTask
import com.cyronia.taskflow.domain.models.Task

suspend fun updateSubtask(repository: MockTaskRepository, currentTask: Task, subtask: SubTask) {
    repository.updateSubtask(currentTask.id, subtask)
}
