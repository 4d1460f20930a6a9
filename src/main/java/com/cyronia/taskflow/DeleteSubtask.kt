/*
 * Calls the repository's subtask delete with the subtask id and only the current task's id.
 */
package com.cyronia.taskflow

import com.cyronia.taskflow.data.repository.MockTaskRepository
import com.cyronia.taskflow.domain.models.Task

suspend fun deleteSubtask(repository: MockTaskRepository, currentTask: Task, subtaskId: String) {
    repository.deleteSubtask(currentTask.id, subtaskId)
}
