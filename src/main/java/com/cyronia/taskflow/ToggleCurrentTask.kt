/*
 * Calls the repository's completion toggle with the current task's id, ignoring its other fields.
 */
package com.cyronia.taskflow

import com.cyronia.taskflow.data.repository.MockTaskRepository
import com.cyronia.taskflow.domain.models.Task

suspend fun toggleCurrentTask(repository: MockTaskRepository, currentTask: Task) {
    repository.toggleTaskCompletion(currentTask.id)
}
